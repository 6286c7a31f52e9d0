/*
 * Fills one history-list row from a HolidayPeriod: its name, its date range, its deadline, the
 * child's initials and picture, and a status icon. The constructor resolves the row's child views
 * once, and init rebinds them each time the row is reused. The row cannot be swiped; its swipe
 * container getters return null and its selection callbacks do nothing.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

/**
 * View for History holiday period items
 */
public class HolidayPeriodView extends HistoryItemView implements IDualTouch {
    private final RoundedNetworkImageView picture;
    private final Context mContext;
    private final TextView nameTV;
    private final TextView timeTV;
    private final ImageView statusIcon;
    private final TextView deadlineTV;

    /**
     * Looks up the views in the history holiday period item layout, so the inflated row must
     * contain all five ids.
     */
    public HolidayPeriodView(View itemView, Context ctx) {
        super(itemView, ctx);
        mContext = ctx;
        nameTV = itemView.findViewById(R.id.history_holiday_period_item_name);
        timeTV = itemView.findViewById(R.id.history_holiday_period_item_time);
        deadlineTV = itemView.findViewById(R.id.history_holiday_period_item_deadline);
        picture = itemView.findViewById(R.id.history_holiday_period_item_picture);
        statusIcon = itemView.findViewById(R.id.history_holiday_period_item_status);
    }

    @Override
    public void init(ListItem listItem) {

        // The list item must be a HolidayPeriod or the cast throws.
        HolidayPeriod item = (HolidayPeriod) listItem;

        nameTV.setText(item.Name);
        // Both patterns show the day and the full month name, and only the end date adds the year.
        // Without a locale argument, month names follow the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("d.MMMM");
        SimpleDateFormat formatWithYear = new SimpleDateFormat("d.MMMM yyyy");
        String period = format.format(item.HolidayStart) + " - " + formatWithYear.format(item.HolidayEnd);
        timeTV.setText(period);
        deadlineTV.setText(formatWithYear.format(item.Deadline));
        // The child is found by the period's relavantFor id and supplies the initials shown while
        // the picture loads.
        Child child = Profile.getInstance().getChildById(item.relavantFor);
        picture.setInitials(child.getInitials());
        CommonHelpers.loadNetworkImage(picture, child.profileImageUrl);
        // A complete period gets the checked-in icon, and any other gets the checked-out icon.
        if (item.IsComplete) {
            statusIcon.setImageResource(R.drawable.status_checkedin);
        } else {
            statusIcon.setImageResource(R.drawable.status_checkedout);
        }
    }

    /**
     * Swiping is disabled, and the three container getters below return null.
     */
    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    /**
     * Selecting or clearing the row has no visual effect.
     */
    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }
}
