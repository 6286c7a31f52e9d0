/*
 * Binds a daily overview card. It builds a localized title from the pluralized display name and
 * stamps the header with the current clock time. It then shows only the newest entry of the item's
 * list through an OverviewRowView, with a show-more link when more entries exist.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.shared.HeaderContentView;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OverviewFeedView extends FeedView {
    private final HeaderContentView hcv;
    private final LinearLayout container;
    private final Context mContext;
    private final TextView showMore;
    public OverviewFeedView(final View itemView, final Context mContext) {
        super(itemView);
        this.mContext = mContext;
        hcv = (HeaderContentView)itemView.findViewById(R.id.feed_row_overview_contentheader);
        container = itemView.findViewById(R.id.feed_row_overview_container);
        showMore = itemView.findViewById(R.id.feed_row_overview_show_more);
    }

    @Override
    public void init(FeedItem fi) {
        OverviewFeedItem overviewFeedItem = (OverviewFeedItem)fi;
        String displayName = overviewFeedItem.getDisplayName();
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        String pluralName;
        // A null or empty display name gives an empty plural, so the title template still formats.
        if(displayName != null && !displayName.isEmpty()) {
            pluralName = StringUtil.getPlurilizedName(displayName, language);
        } else {
            pluralName = "";
        }
        // The title is written back into the item itself before the item is handed to the header.
        overviewFeedItem.setTitle(String.format(mContext.getResources().getString(R.string.feed_overview_title_day), pluralName));
        hcv.init(fi, true);
        //Update static date string
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        // The time shown is when this row was bound, read from the device clock, not a time taken
        // from the data.
        String updateTxt = String.format(mContext.getResources().getString(R.string.feed_overview_updated_at), formatter.format(new Date()));
        hcv. setDate(updateTxt);

        // Clears rows left by an earlier bind of this container, so rows never pile up.
        container.removeAllViews();
        // Only the last entry of the list is shown
        if(overviewFeedItem.getItems() != null && overviewFeedItem.getItems().size() > 0) {
            OverviewRowView orv = new OverviewRowView(mContext);
            orv.init(overviewFeedItem.getItems().get(overviewFeedItem.getItems().size() - 1), displayName);
            container.addView(orv);
        }

        // With three entries the last one is shown and show-more is visible; with exactly one
        // entry the link is hidden.
        showMore.setVisibility(overviewFeedItem.getItems().size() > 1 ? View.VISIBLE : View.GONE);
    }
}
