package dk.velberel.bnet.imagemanipulation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import dk.velberel.bnet.utils.DownloadDirectoryType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Where picked and downloaded files are kept, and what kind of media a file name names.
 */
public class PathUtils {

    // the extensions MediaUtil sorts media by
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".tiff");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(".mp4", ".mov", ".mpg", ".mpeg", ".avi");

    /**
     * Returns the text from the last dot on, lower-cased: "Clip.MOV" gives ".mov". A name without
     * a dot gives "", which is in neither list. Locale.ROOT keeps this the same in every device
     * language.
     */
    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.ROOT);
    }

    public static boolean isFileAnImage(String fileName) {
        return IMAGE_EXTENSIONS.contains(extension(fileName));
    }

    public static boolean isFileAVideo(String fileName) {
        return VIDEO_EXTENSIONS.contains(extension(fileName));
    }

    /**
     * @return the path of a file the app can read with the content of the uri: the file itself
     * for a file uri, else a copy in the app's cache under the content's name; null when the
     * content can't be read
     */
    public static String getPath(Context context, Uri uri) {
        // A uri without a scheme is taken as a plain path.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The copy is named after the content, so a later pick with the same name overwrites the
        // earlier copy.
        File copy = new File(context.getCacheDir(), displayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The output file is opened only after this check, so no empty copy is created when
            // there is no stream.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return copy.getAbsolutePath();
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // getName keeps only the last part of a name holding '/', so the copy stays
                // directly in the cache folder.
                return new File(cursor.getString(0)).getName();
            }
        }
        // Without a name from the provider, the uri's last segment is used, or "attachment" when
        // there is none.
        return uri.getLastPathSegment() == null ? "attachment" : new File(uri.getLastPathSegment()).getName();
    }

    /**
     * @return the file of that name in the app's folder for the kind of download
     */
    public static File getDirectoryProcessedFile(String fileName, Context context, DownloadDirectoryType type) {
        // getExternalFilesDir returns null when shared storage is unavailable. In that case a
        // folder of the same type name under the internal files folder is used.
        File directory = context.getExternalFilesDir(type.name());
        if (directory == null) {
            directory = new File(context.getFilesDir(), type.name());
        }
        directory.mkdirs();
        return new File(directory, fileName);
    }

    /**
     * @return the file of that name in the device's shared pictures or movies folder
     */
    public static File getDirectoryProcessedMedia(String fileName) {
        // Any name without a known video extension, image or not, goes to the pictures folder.
        File directory = Environment.getExternalStoragePublicDirectory(
                isFileAVideo(fileName) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        directory.mkdirs();
        return new File(directory, fileName);
    }
}
