/*
 * Binds a diary entry by passing the item to the shared header view, with true as the second
 * argument, and its media list to the collage. It keeps no state between binds.
 */
package dk.velberel.bnet.feed.views;

import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

public class DiaryFeedView extends FeedView {
    private final HeaderContentView hcv;
    private final CollageView cv;

    public DiaryFeedView(View view) {
        super(view);

        hcv = view.findViewById(R.id.feed_row_diary_contentheader);
        cv = view.findViewById(R.id.feed_row_diary_collage);
    }

    @Override
    public void init(FeedItem feedItem) {
        hcv.init(feedItem, true);
        cv.initCollage(feedItem.mediaItems);
    }
}
