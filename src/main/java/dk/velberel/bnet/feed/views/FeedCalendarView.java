/*
 * A RelativeLayout that inflates the calendar popup layout into itself from either constructor, so
 * it works both from XML and from code. init loads a profile picture URL into its rounded image.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

public class FeedCalendarView extends RelativeLayout {

    public FeedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_calendar_popup, this);
    }

    public FeedCalendarView(Context context) {
        super(context);
        inflate(context, R.layout.feed_calendar_popup, this);
    }

    public void init(String url) {
        RoundedNetworkImageView img = findViewById(R.id.calendar_profile_picture);
        // With a null URL the image is left untouched.
        if (url != null)
            CommonHelpers.loadImage(img, url);

    }
}
