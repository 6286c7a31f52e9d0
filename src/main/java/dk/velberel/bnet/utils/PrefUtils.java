/*
 * Stores strings in the app's default shared preferences, and stores Serializable objects there as
 * strings too. saveSerializeable writes the object with Java serialization, Base64-encodes the
 * bytes and hands them to saveToPrefs. getSerializeable reads that string through getFromPrefs and
 * undoes both steps. Every write goes through apply, so it returns before the change reaches disk.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values kept in the app's default shared preferences: strings, and serializable objects
 * (stored as Base64 text of their serialized form).
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveToPrefs(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void saveSerializeable(Context context, String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // An object holding a field that can't be serialized fails here with an IOException,
            // which is turned into an unchecked error naming the key.
            throw new IllegalArgumentException("Cannot serialize the value of " + key, e);
        }
        // toByteArray runs only after the try block has closed the object stream, which flushes
        // its buffered bytes; read inside the block, the buffer could miss the end of the object.
        saveToPrefs(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * @return the object saved under the key, or null if there is none (or it can no longer be read).
     */
    public static Object getSerializeable(Context context, String key) {
        String encoded = getFromPrefs(context, key, null);
        if (encoded == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            // Text that isn't valid Base64 makes decode throw IllegalArgumentException, and a
            // stored class that no longer exists gives ClassNotFoundException; both come back as
            // null, like a missing key.
            return null;
        }
    }

    public static void deleteSerializable(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
