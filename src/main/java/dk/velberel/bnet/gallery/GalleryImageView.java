/*
 * Shows one gallery cell: a thumbnail loaded through VideoPictureImageView, with an overlay view
 * on top that marks the item as selected.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;

/**
 * The view for one image in the gallery
 */
public class GalleryImageView extends RelativeLayout {

    private VideoPictureImageView vpiv;
    private View overlay;

    private final Context mContext;

    public GalleryImageView(Context context) {
        super(context);
        mContext = context;
        RelativeLayout.inflate(context, R.layout.gallery_image_item, this);
        setup();
    }

    private void setup() {
        vpiv = (VideoPictureImageView) findViewById(R.id.gallery_image_item_imageview);
        overlay = findViewById(R.id.gallery_image_overlay);
    }

    /**
     * The overlay appears only when the item is selected and show is true. ImageAdapter passes the
     * listener's selection-mode flag as show, so selection marks stay hidden outside selection
     * mode.
     */
    public void init(MediaItem item, boolean show) {
        vpiv.init(item, MediaItem.Size.THUMBNAIL);        // Default to thumb
        overlay.setVisibility(item.isSelected() && show ? VISIBLE : GONE);
    }

    // Square cells: the width spec is used for both dimensions
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Overrides View.setSelected without calling the superclass, so only the overlay changes and
     * the view's own selected state is left as it was.
     */
    @Override
    public void setSelected(boolean show) {
        overlay.setVisibility(show ? VISIBLE : GONE);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        RelativeLayout.inflate(context, R.layout.gallery_image_item, this);
        setup();
    }
}
