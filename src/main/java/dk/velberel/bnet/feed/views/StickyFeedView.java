/*
 * Binds a sticky feed row from a StickyFeedItem, which supplies its own text, details, optional
 * second details line and image through the context. The constructor records the details view's
 * margins from the layout so that init can restore them. init must run before getFragment, which
 * delegates to the stored item.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.utils.ViewUtils;

public class StickyFeedView extends FeedView {
    private final TextView text;
    private final TextView details;
    private final TextView detailsSecond;
    private final ImageView image;
    private final Context mContext;
    private final int[] detailsMargins;
    private StickyFeedItem sfi;

    public StickyFeedView(View v, Context mContext) {
        super(v);

        this.mContext = mContext;

        text = (TextView)v.findViewById(R.id.feed_row_sticky_text);
        details = (TextView)v.findViewById(R.id.feed_row_sticky_details);
        detailsSecond = (TextView)v.findViewById(R.id.feed_row_sticky_details_second);
        image = (ImageView)v.findViewById(R.id.feed_row_sticky_image);

        // The margins are captured once here because init overwrites them. Without this copy, a
        // row once bound with a second details line would keep zero margins after a later init for
        // an item without one.
        RelativeLayout.LayoutParams detailsParams = (RelativeLayout.LayoutParams) details.getLayoutParams();
        detailsMargins = new int[] { detailsParams.leftMargin, detailsParams.topMargin,
                detailsParams.rightMargin, detailsParams.bottomMargin };
    }

    public Fragment getFragment(Context mContext) {
        return sfi.getFragment(mContext);
    }

    @Override
    public void init(FeedItem fi) {
        sfi = (StickyFeedItem)fi;

        text.setText(sfi.getStickyString(mContext));
        details.setText(sfi.getDetails(mContext));
        // When the item has a second details line, that line is shown and the first line's margins
        // are zeroed. Otherwise the second line is hidden, its text is cleared so nothing stale
        // remains, and the stored margins are put back.
        if(!ViewUtils.isNullOrEmpty(sfi.getDetailsSecond(mContext))) {
            detailsSecond.setVisibility(View.VISIBLE);
            detailsSecond.setText(sfi.getDetailsSecond(mContext));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) details.getLayoutParams();
            //Null out
            params.setMargins(0, 0, 0, 0);
            details.setLayoutParams(params);
        } else {
            detailsSecond.setVisibility(View.GONE);
            detailsSecond.setText(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) details.getLayoutParams();
            params.setMargins(detailsMargins[0], detailsMargins[1], detailsMargins[2], detailsMargins[3]);
            details.setLayoutParams(params);
        }
        image.setImageResource(sfi.getImageResource(mContext));
    }
}
