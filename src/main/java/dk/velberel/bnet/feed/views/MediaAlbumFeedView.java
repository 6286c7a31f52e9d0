/*
 * Binds a media album item. The header receives it with false as the second argument, unlike the
 * other content rows, and the collage shows the album's media.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

public class MediaAlbumFeedView extends FeedView {
    private final HeaderContentView hcv;
    private final CollageView cv;
    private final Context mContext;

    public MediaAlbumFeedView(View view, Context context) {
        super(view);
        hcv = view.findViewById(R.id.feed_row_mediaalbum_contentheader);
        cv = view.findViewById(R.id.feed_row_mediaalbum_collage);
        mContext = context;
    }

    @Override
    public void init(FeedItem feedItem) {
        // The item's own title is replaced with a fixed resource string before the header reads
        // it, and the change stays on the item object.
        feedItem.title = mContext.getString(R.string.media_album_feed_photo_and_video);
        hcv.init(feedItem, false);
        cv.initCollage(feedItem.mediaItems);
    }
}
