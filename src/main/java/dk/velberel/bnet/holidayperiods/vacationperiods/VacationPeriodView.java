/*
 * Fills one history-list row from a VacationPeriod, reusing the same view ids as the holiday
 * period row. The range runs from the first to the last entry of Days, the deadline view shows
 * LastEditDate, and the child's picture is loaded through the Volley image loader. The status icon
 * depends on IsComplete. The row cannot be swiped, and its selection callbacks do nothing.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

/**
 * View of vacation period item
 */
public class VacationPeriodView extends HistoryItemView implements IDualTouch {
    private final RoundedNetworkImageView picture;
    private final Context mContext;
    private final TextView nameTV;
    private final TextView timeTV;
    private final ImageView statusIcon;
    private final TextView deadlineTV;

    public VacationPeriodView(View itemView, Context ctx) {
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
        // The list item must be a VacationPeriod or the cast throws.
        VacationPeriod item = (VacationPeriod) listItem;

        nameTV.setText(item.VacationPeriodName);
        SimpleDateFormat format = new SimpleDateFormat("d.MMMM");
        SimpleDateFormat formatWithYear = new SimpleDateFormat("d.MMMM yyyy");
        // Days must hold at least one entry, since both index 0 and size - 1 are read. Only the
        // end date shows the year.
        String period = format.format(item.Days.get(0).date) + " - " + formatWithYear.format(item.Days.get(item.Days.size() - 1).date);
        timeTV.setText(period);
        // LastEditDate, not a deadline field, fills the deadline view.
        deadlineTV.setText(formatWithYear.format(item.LastEditDate));
        // The child is found by ChildId and supplies the initials shown until the image arrives.
        Child child = Profile.getInstance().getChildById(item.ChildId);
        picture.setInitials(child.getInitials());
        // The picture loads through the shared Volley image loader, not the helper used by the
        // holiday period row.
        picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        // IsComplete walks every day, so one day with InstitutionId 0 gives the checked-out icon.
        if (item.IsComplete()) {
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
