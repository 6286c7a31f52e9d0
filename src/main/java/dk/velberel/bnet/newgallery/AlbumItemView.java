/*
 * A layout row that shows an album image and its name. Construction inflates album_item_view into
 * the view and caches the image and text views. init must then be called with an AlbumItem to fill
 * them.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.gallery.GalleryImageView;

public class AlbumItemView extends RelativeLayout {

    private GalleryImageView giv;
    private TextView text;

    public AlbumItemView(Context context) {
        super(context);
        initData(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context context) {
        inflate(context, R.layout.album_item_view, this);

        giv = (GalleryImageView) findViewById(R.id.album_view_giv);
        text = (TextView) findViewById(R.id.album_view_text);
    }

    public void init(AlbumItem item) {
        // Set the gallery image
        MediaItem mediaItem = new MediaItem();
        // The same url serves as both the full image and the thumbnail, and the item is marked as
        // an image.
        mediaItem.imageUrl = item.url;
        mediaItem.thumbnailUrl = item.url;
        mediaItem.type = MediaItem.MediaType.Image;
        // Passes false as the selection mode, so the album image is shown without selection.
        giv.init(mediaItem, false);
        text.setText(item.name);
    }
}
