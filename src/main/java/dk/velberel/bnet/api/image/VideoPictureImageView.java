/*
 * A RelativeLayout that inflates a layout holding a network image, an icon overlay, a play overlay
 * and a background, and shows one media item in it according to the item's type.
 * presentAttachmentMedia and init each look up the child views and clear the image before
 * branching, so either one can start a view. setPlayIconVisibility and setScaleType use the fields
 * those lookups fill, so one of them must run first. Images load through the Volley image loader,
 * video goes through setVideoUrl, and audio or photo-sound gets a frame from ViewUtils. The last
 * URL and type shown stay readable through the getters.
 */
package dk.velberel.bnet.api.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.ViewUtils;

public class VideoPictureImageView extends RelativeLayout {
	private String imageUrl;
    private CustomNetworkImageView cniv;
    private ImageView icon;
    private ImageView play;
    private MediaItem.MediaType myType;
    private RelativeLayout backGround;

    public VideoPictureImageView(Context context) {
        super(context);
        inflate(context, R.layout.video_picture_image_view, this);
    }

    public VideoPictureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_picture_image_view, this);
    }

    /**
     * Appends "/thumb" unless the URL already contains it in any letter case, so ".../img/7"
     * becomes ".../img/7/thumb" while ".../THUMB/7" is returned unchanged. A null thumbnail URL is
     * returned as null.
     */
    private String getThumbNail(MediaItem media) {
        String thumbnailUrl = media.getThumbnailUrl();
        if (thumbnailUrl != null && !thumbnailUrl.toLowerCase().contains("/thumb")) {
            thumbnailUrl = CommonHelpers.concatStrings(thumbnailUrl, "/thumb");
        }
        return thumbnailUrl;
    }

    public String getImageURL() {
        return imageUrl;
    }

    public MediaItem.MediaType getMediaType() {
        return myType;
    }

    public void presentAttachmentMedia(MediaItem media) {
        cniv = (CustomNetworkImageView) findViewById(R.id.video_picture_image_view_picture);
        icon = (ImageView) findViewById(R.id.video_picture_image_view_icon);
        play = (ImageView) findViewById(R.id.video_picture_image_view_play);
        backGround = (RelativeLayout) findViewById(R.id.video_picture_image_view_background);

        // Clearing both the local bitmap and the URL first keeps a reused view from showing the
        // previous item's picture while the new one loads.
        cniv.setLocalImageBitmap(null);
        cniv.setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
        play.setVisibility(GONE);
        // A null type skips the switch, which leaves the overlays and imageUrl as the previous
        // item set them.
        myType = media.type;
        if (myType != null) {
            switch (myType) {
                case Image:
                    icon.setVisibility(GONE);
                    backGround.setVisibility(GONE);
                    imageUrl = media.getImageUrl();
                    // Images go through setAttachmentImage here rather than through the loader
                    // call that init uses.
                    cniv.setAttachmentImage(imageUrl);
                    break;
                case Video:
                case Audio:
                case PhotoSound:
                    // The other types go to init at full size, which repeats the view lookups and
                    // the reset.
                    init(media, MediaItem.Size.FULL);
                    break;

            }
        }

    }

    public void init(MediaItem media, MediaItem.Size size) {
        cniv = (CustomNetworkImageView) findViewById(R.id.video_picture_image_view_picture);
        icon = (ImageView) findViewById(R.id.video_picture_image_view_icon);
        play = (ImageView) findViewById(R.id.video_picture_image_view_play);
        backGround = (RelativeLayout) findViewById(R.id.video_picture_image_view_background);

        cniv.setLocalImageBitmap(null);
        cniv.setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
        play.setVisibility(GONE);
        myType = media.type;
        if (myType != null) {
            switch (myType) {
                case Image:
                    icon.setVisibility(GONE);
                    backGround.setVisibility(GONE);
                    // Only the Image case looks at size: FULL uses the full image URL, and any
                    // other size uses the derived thumbnail URL.
                    imageUrl = size == MediaItem.Size.FULL ? media.getImageUrl() : getThumbNail(media);
                    cniv.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
                    break;
                case Video:
                    // Video shows the play overlay as well as the icon and its background.
                    play.setVisibility(VISIBLE);
                    imageUrl = media.getImageUrl();
                    icon.setVisibility(VISIBLE);
                    backGround.setVisibility(VISIBLE);
                    cniv.setVideoUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
                    break;
                case Audio:
                case PhotoSound:
                    icon.setVisibility(VISIBLE);
                    backGround.setVisibility(VISIBLE);
                    // For audio and photo-sound the picture comes from ViewUtils and not from the
                    // image loader, and the play overlay stays hidden from the reset above.
                    ViewUtils.retriveVideoFrameFromVideo(media.getImageUrl(), cniv);
                    imageUrl = media.getImageUrl();
                    break;

            }
        }

    }

    /**
     * The play overlay and the icon are set opposite to each other, so after the call exactly one
     * of them is visible.
     */
    public void setPlayIconVisibility(boolean isVisible) {
        play.setVisibility(isVisible ? VISIBLE : GONE);
        icon.setVisibility(!isVisible ? VISIBLE : GONE);
    }

    /**
     * Relies on cniv, which is only assigned by presentAttachmentMedia or init.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        cniv.setScaleType(scaleType);
    }
}
