package dk.velberel.bnet.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import dk.velberel.bnet.imagemanipulation.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

public class GeneralUtils {

    /**
     * @return the file's content, or null when it can't be read
     */
    public static byte[] ConvertFileToByteArray(File file) {
        // The stream is closed even on error. A missing file also gives null.
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The file is read in 8 KB chunks until the end, so its size need not be known.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * @return the initials of the first and last names, e.g. "EH" for "Emma Sofie Hansen"
     * (the rule of Child and Profile)
     */
    public static String getInitials(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        // The name is upper-cased before splitting, and any run of whitespace separates parts.
        // Middle names are skipped, e.g. " anne  marie jensen " gives "AJ".
        String[] nameParts = name.trim().toUpperCase().split("\\s+");
        if (nameParts.length == 1) {
            // A single name gives one letter, e.g. "Emma" gives "E".
            return nameParts[0].substring(0, 1);
        }
        return nameParts[0].substring(0, 1) + nameParts[nameParts.length - 1].substring(0, 1);
    }

    public static boolean isFileAnImage(String fileName) {
        return PathUtils.isFileAnImage(fileName);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty text when the package can't be found.
            return "";
        }
    }

    public static boolean isLegalPhoneNumber(String number) {
        // Null gives false. The whole text must match the pattern.
        return number != null && Patterns.PHONE.matcher(number).matches();
    }

    public static boolean isLegalEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reads an html file of the app's assets, with "{APP_NAME}" in it replaced by the app's name.
     *
     * @return the html, or an empty text when the file can't be read
     */
    public static String getHtmlDataFromFile(Context context, String assetPath, String appName) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // Assets are read as UTF-8, and every "{APP_NAME}" is replaced.
            return new String(readAll(in), "UTF-8").replace("{APP_NAME}", appName);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return the mime type of the file, from the extension of its name or else of its path;
     * the type that matches any when neither tells
     */
    public static String getMimeType(String path, String name) {
        // Only the last extension counts, e.g. "a.tar.gz" gives "gz". Lower-casing with
        // Locale.ROOT turns "JPG" into "jpg" under any locale.
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(path);
        }
        return mimeType == null ? "*/*" : mimeType;
    }

    public static void deleteFileByUrl(String path) {
        // The result is ignored, so a missing file has no effect.
        FileUtils.deleteFile(new File(path));
    }

    /**
     * @return the values that make a downloaded image or video a new item of the device's shared
     * pictures or movies (Android 10 and later)
     */
    public static ContentValues getContentValuesForMediaFile(ContentResolver contentResolver, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // The file name stands in for the path as well.
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(fileName, fileName));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                PathUtils.isFileAVideo(fileName) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        return values;
    }

    public static int[] convertIntegers(List<Integer> integers) {
        int[] result = new int[integers.size()];
        for (int i = 0; i < result.length; i++) {
            // A null element throws on unboxing.
            result[i] = integers.get(i);
        }
        return result;
    }
}
