/*
 * Loads images for Volley's image views, sending server images through the request queue and
 * decoding device images itself. get checks each url with localUri; a path or file or content uri
 * is decoded at once on the calling thread and handed to the listener as an immediate response,
 * and anything else goes to the Volley loader. Network bitmaps are kept in a shared memory cache,
 * while device bitmaps are decoded again on each call. Server requests carry the standard headers
 * and the current session token.
 */
package dk.velberel.bnet.api.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.requests.RequestUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An image loader for server images (requested with the app's standard headers and session token) and for
 * images on the device (a path, a file:// or content:// uri), which are decoded directly.
 */
public class LocalImageLoader extends ImageLoader {

    /** Keeps recently shown bitmaps, up to an eighth of the app's memory. */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {

        BitmapCache() {
            // maxMemory is in bytes, and sizeOf also counts bytes, so the limit and the entry
            // sizes use the same unit.
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    public LocalImageLoader() {
        this(VolleySingleton.getInstance().getRequestQueue());
    }

    /**
     * VolleySingleton must use this constructor, since the no-argument one would call getInstance
     * again before the instance is assigned.
     */
    public LocalImageLoader(RequestQueue queue) {
        super(queue, new BitmapCache());
    }

    private static Uri localUri(String url) {
        // A leading slash marks a plain file path, so it is wrapped as a file uri before the
        // scheme check.
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        Uri uri = Uri.parse(url);
        return "file".equals(uri.getScheme()) || "content".equals(uri.getScheme()) ? uri : null;
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight, ScaleType scaleType) {
        Uri uri = requestUrl == null ? null : localUri(requestUrl);
        if (uri == null) {
            return super.get(requestUrl, listener, maxWidth, maxHeight, scaleType);
        }
        Bitmap bitmap = decode(uri, maxWidth, maxHeight);
        ImageContainer container = new ImageContainer(bitmap, requestUrl, null, null);
        // The container holds a null bitmap when decoding failed, and the listener still receives
        // it.
        listener.onResponse(container, true);
        return container;
    }

    /** Decodes the image, sampled down to about the requested size (0 = full size). */
    private static Bitmap decode(Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = ApplicationContext.getAppContext().getContentResolver().openInputStream(uri)) {
                // This first pass reads only the image size, and the stream is then used up, so it
                // is opened again for the real decode.
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // The sample size doubles while the halved image still reaches the limit; for a
            // 4000-pixel width and maxWidth 1000 it goes 1, 2, 4 and stops, giving 1000 pixels.
            while ((maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth)
                    || (maxHeight > 0 && options.outHeight / (sampleSize * 2) >= maxHeight)) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = ApplicationContext.getAppContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ScaleType scaleType, final String cacheKey) {
        return new ImageRequest(requestUrl, response -> onGetImageSuccess(cacheKey, response),
                maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, error -> onGetImageError(cacheKey, error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                RequestUtils.addStandartHeaders(headers);
                // The token is read when the request is sent, so a newer login's token is used.
                String token = VolleySingleton.getInstance().getToken();
                if (token != null) headers.put("X-SessionToken", token);
                return headers;
            }
        };
    }
}
