package dk.velberel.bnet.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.api.VolleySingleton;

/**
 * A network image view that can also show a bitmap from the device, and a video by its thumbnail.
 */
public class CustomNetworkImageView extends NetworkImageView {

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the bitmap instead of a network image; null removes it.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        // The bitmap becomes the default image, which the view shows while it has no URL, and
        // clearing the URL makes it show at once. A null bitmap leaves the URL as it is.
        setDefaultImageBitmap(bitmap);
        if (bitmap != null) {
            setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
        }
    }

    /**
     * Shows an attachment's image, loaded with the app's image loader.
     */
    public void setAttachmentImage(String url) {
        // Clears any local bitmap first so it is not shown as the placeholder while the attachment
        // loads.
        setLocalImageBitmap(null);
        setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }

    /**
     * Shows a video by its thumbnail image.
     */
    public void setVideoUrl(String url, ImageLoader imageLoader) {
        // Appends "/thumb" unless the URL already contains it in any case, so ".../video/7"
        // becomes ".../video/7/thumb" and passing that again leaves it unchanged. Null passes
        // through.
        String thumbnailUrl = url;
        if (url != null && !url.toLowerCase().contains("/thumb")) {
            thumbnailUrl = url + "/thumb";
        }
        setImageUrl(thumbnailUrl, imageLoader);
    }
}
