/*
 * Row view for one week of a rolling attendance plan. init fills in the title and highlights the
 * row when its index is the week of the rotation running now, counted from the plan's start date.
 * onItemClear, from ItemTouchHelperViewHolder, resets the main container's shift and collapses the
 * background. getBackground and getMainContainer expose those two views.
 */
package dk.velberel.bnet.area.attendance.old.models;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.PickupRollingFragment;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.Calendar;
import java.util.Locale;

public class ScheduleWeekItem extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    private final TextView title;
    public final ImageView drag;
    public final ImageView arrow;
    private final Context mContext;
    private final TextView current;
    private final RelativeLayout main;
    private int totalWeeks;

    private final RelativeLayout background;

    public ScheduleWeekItem(View v, Context c) {
        super(v);
        mContext = c;
        title = (TextView) v.findViewById(R.id.rolling_week_title);
        current = (TextView) v.findViewById(R.id.rolling_week_current);
        drag = (ImageView) v.findViewById(R.id.rolling_week_drag);
        arrow = (ImageView) v.findViewById(R.id.rolling_week_item_arrow);
        main = (RelativeLayout) v.findViewById(R.id.rolling_week_main);
        background = (RelativeLayout) v.findViewById(R.id.rolling_week_background);
    }

    /**
     * Hides the drag handle, shows the arrow and pins the title to the left edge. The drag
     * listener argument is not read.
     */
    public void init(final ScheduleWeeks item, Schedule schedule, int totalWeeks, final PickupRollingFragment.OnStartDragListener mDragStartListener, int index) {

        drag.setVisibility(View.INVISIBLE);
        arrow.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams)title.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);


        // Highlight the week of the rolling plan that is active right now
        Locale locale = Config.locale;
        // Both today and the plan start are moved to the first day of their weeks, so the week
        // count does not depend on the weekday of either date.
        Calendar now = Calendar.getInstance(locale);
        Calendar recurringAttendanceStart = Calendar.getInstance(locale);
        recurringAttendanceStart.setTime(schedule.RecurringAttendance.FromDate);
        int weekStartDay = now.getFirstDayOfWeek();
        now.set(Calendar.DAY_OF_WEEK, weekStartDay);
        recurringAttendanceStart.set(Calendar.DAY_OF_WEEK, recurringAttendanceStart.getFirstDayOfWeek());
        int difference = ViewUtils.getWeeksBetween(recurringAttendanceStart.getTime(), now.getTime());
        // The plan repeats every totalWeeks weeks. With 3 weeks and 7 weeks since the start, 7 % 3
        // = 1, so the row at index 1 is current. A totalWeeks of 0 throws ArithmeticException. A
        // start date in the future gives a negative remainder, which no index from 0 upward
        // matches.
        boolean currentWeek = difference % totalWeeks == index;

        title.setText(item.Title);
        if (currentWeek) {
            // The label shows the calendar week number of today, not the row's index in the plan.
            String text = String.format(mContext.getString(R.string.attendance_pickup_schedule_week_current_number), now.get(Calendar.WEEK_OF_YEAR));
            current.setText(text);
            current.setVisibility(View.VISIBLE);
            title.setTextColor(mContext.getResources().getColor(R.color.main));
            current.setTextColor(mContext.getResources().getColor(R.color.main));
        } else {
            current.setVisibility(View.INVISIBLE);
            title.setTextColor(mContext.getResources().getColor(android.R.color.black));
            current.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }

    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        resetView();
    }

    /**
     * Moves the row's content back to its resting position and gives the background zero width at
     * the content's current height.
     */
    public void resetView() {
        main.setTranslationX(0);
        background.setLayoutParams(new RelativeLayout.LayoutParams(0, this.main.getHeight()));
    }

    public View getBackground() {
        return background;
    }

    public View getMainContainer() {
        return main;
    }
}
