/*
 * Binds an activity feed item into its row. The shared header shows the item with a start-to-end
 * time line, the collage shows its media, and the sub-view receives the whole item.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

import java.text.SimpleDateFormat;

public class ActivityFeedView extends FeedView {
    private final HeaderContentView hdv;
    private final CollageView cv;
    private final Context mContext;
    private final SubActivityView subView;

    public ActivityFeedView(View view, Context context){
        super(view);
        mContext = context;

        hdv = view.findViewById(R.id.feed_row_activity_contentheader);
        cv = view.findViewById(R.id.feed_row_activity_collage);
        subView = view.findViewById(R.id.feed_row_activity_sub_view);

    }

    @Override
    public void init(FeedItem feedItem) {
        ActivityFeedItem afi = (ActivityFeedItem) feedItem;
        // The header date shows the start as day, month name, year and time, followed by " - " and
        // only the hours and minutes of the end. The month name follows the device's default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM yyyy HH:mm");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        hdv.init(afi,true);
        hdv.setDate(dateFormat.format(afi.startTime) + " - " + timeFormat.format(afi.endTime));
        cv.initCollage(afi.mediaItems);
        subView.initData(afi);
    }
}
