/*
 * Stores and reads values with PrefUtils in the Robolectric application: strings by key in the
 * default preferences, and serializable objects that can also be deleted. The opening asserts
 * expect nothing stored, so each test relies on starting with empty preferences.
 */
package dk.velberel.bnet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void stringsRoundTripInTheDefaultPreferences() {
        // A missing key returns the default passed in, here null or an empty string.
        assertNull(PrefUtils.getFromPrefs(context, "instanceguid", null));
        assertEquals("", PrefUtils.getFromPrefs(context, "last_authenticated_username", ""));

        PrefUtils.saveToPrefs(context, "instanceguid", "8f2c-guid");
        PrefUtils.saveToPrefs(context, "lastKnownToken", "token-1");
        assertEquals("8f2c-guid", PrefUtils.getFromPrefs(context, "instanceguid", null));
        assertEquals("token-1", PrefUtils.getFromPrefs(context, "lastKnownToken", null));

        // The login screen clears the guid through the default preferences directly
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("instanceguid", "").apply();
        // The empty string written there is returned instead of the null default, so it counts as
        // a stored value.
        assertEquals("", PrefUtils.getFromPrefs(context, "instanceguid", null));
    }

    @Test
    public void serializablesRoundTripAndCanBeDeleted() {
        ArrayList<String> usernames = new ArrayList<>(Arrays.asList("anna", "bo"));
        PrefUtils.saveSerializeable(context, "loggedinUsernames", usernames);
        // Compared by list equality, so the same names must come back in the same order.
        assertEquals(usernames, PrefUtils.getSerializeable(context, "loggedinUsernames"));

        PrefUtils.deleteSerializable(context, "loggedinUsernames");
        assertNull(PrefUtils.getSerializeable(context, "loggedinUsernames"));
        // A key that was never saved also gives null.
        assertNull(PrefUtils.getSerializeable(context, "users"));
    }
}
