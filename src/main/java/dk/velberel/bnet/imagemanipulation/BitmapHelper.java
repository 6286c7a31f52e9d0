package dk.velberel.bnet.imagemanipulation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;

/**
 * Bitmap helpers for thumbnails and for images sent as Base64 text.
 */
public class BitmapHelper {

    /**
     * @return the bitmap scaled to cover the size and cropped to it around its centre
     */
    public static Bitmap getScaledAndCroppedBitmap(Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * @return the image encoded in the Base64 text, or null for an empty text or one that
     * holds no image
     */
    public static Bitmap getBitmapFromBase64String(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on malformed text. Bytes that decode but
        // hold no image make decodeByteArray return null.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
