/*
 * Shows a feed item's media as a collage and opens a gallery or a player when a picture is tapped.
 * The first item goes into one main picture, and up to three more go into a horizontal strip of
 * equal-width thumbnails. initCollage stores the list and builds the views. It needs main and
 * container, which onFinishInflate binds, so it must run after inflation. onClick later reads the
 * same stored list to decide what to launch and with which data.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;

import java.io.Serializable;
import java.util.List;

public class CollageView extends LinearLayout implements View.OnClickListener {

    private List<MediaItem> items;
    private VideoPictureImageView main;
    private LinearLayout container;

    public CollageView(Context context) {
        super(context);
        inflate(context, R.layout.feed_row_collage, this);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_row_collage, this);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.feed_row_collage, this);
    }

    /**
     * Maps a tapped view's image URL back to its position in items. For Image items it compares
     * against thumbnailUrl; for every other type it compares against imageUrl. When nothing
     * matches it returns 0, so an unmatched tap opens the first item.
     */
    private int findIndex(String url) {
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);

            String currentUrl;

            if (item.type == MediaItem.MediaType.Image) {
                currentUrl = item.thumbnailUrl;
            } else {
                currentUrl = item.imageUrl;
            }

            // A null URL matches only an item whose candidate URL is also null; equals() is used
            // only for a non-null URL.
            if (url == null && url == currentUrl) return i;
            if (url != null && url.equals(currentUrl)) return i;
        }
        return 0;
    }

    /**
     * Replaces the stored list and rebuilds the strip. Container children are removed first so
     * that repeated calls don't stack thumbnails. A null or empty list hides the whole collage.
     */
    public void initCollage(List<MediaItem> items) {
        this.items = items;
        container.removeAllViews();
        if (items != null && items.size() != 0) {
            super.setVisibility(View.VISIBLE);
            if (items.size() == 1) {
                MediaItem item = items.get(0);
                container.setVisibility(View.GONE);
                main.setVisibility(View.VISIBLE);
                main.init(item, MediaItem.Size.THUMBNAIL);
                main.setOnClickListener(this);
            } else {
                main.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                //If there are more than 4 images we want to display the first 4. Otherwise we want to display all of them
                int max = 4;

                if (items.size() <= max) {
                    max = items.size();
                }

                // Item 0 is already in main, so the strip shows items 1 to max-1. Example: 6 items
                // give max 4, so three thumbnails each weighted 1/3. 3 items give max 3, so two
                // thumbnails each weighted 1/2.
                for (int i = 1; i < max; i++) {
                    VideoPictureImageView view = new VideoPictureImageView(getContext());
                    view.init(items.get(i), MediaItem.Size.THUMBNAIL);
                    LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f / (max - 1));
                    lparam.setMargins(2, 0, 2, 0);
                    view.setLayoutParams(lparam);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setOnClickListener(this);
                    container.addView(view);
                }

                // The weights 1/(max-1) of the strip's children add up to 1, matching this weight
                // sum so the strip is filled exactly.
                container.setWeightSum(1);

                main.init(items.get(0), MediaItem.Size.THUMBNAIL);
                main.setOnClickListener(this);
            }
        } else {
            super.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), MiniGalleryActivity.class);
        if (v instanceof VideoPictureImageView) {
            VideoPictureImageView imageView = (VideoPictureImageView) v;
            if (imageView.getMediaType() == MediaItem.MediaType.Video || imageView.getMediaType() == MediaItem.MediaType.PhotoSound || imageView.getMediaType() == MediaItem.MediaType.Audio) {
                intent = new Intent(getContext(), VideoActivity.class);
                int index = findIndex(imageView.getImageURL());
                intent.putExtra("item", items.get(index));
            } else {
                intent.putExtra("items", (Serializable) items);
            }
        } else {
            intent.putExtra("items", (Serializable) items);
        }
        getContext().startActivity(intent);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        main = (VideoPictureImageView) findViewById(R.id.feed_collage_main);
        container = (LinearLayout) findViewById(R.id.feed_collage_container);
    }
}
