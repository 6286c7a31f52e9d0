/*
 * Binds one PickupDay to a list row: init fills the weekday and time line, the pickup-person
 * label, the date column, the arrow, the swipe hint and the absence icon. The pickup-person label
 * runs through a chain of checks in which later pickup-type checks overwrite earlier text, so the
 * last matching rule wins. setCurrentChild must be called before init for the leave-alone types,
 * because that branch reads the child's display name. Swiping is governed by isSwipeable, and
 * onItemClear returns the row to its resting state.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.attendance.manager.AttendanceManager;
import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;

import java.util.Calendar;

public class PickupDayItemViewNew extends PickupRowItem implements ItemTouchHelperViewHolder {

    private final RelativeLayout        mBackground;
    private final TextView              mPickupPerson;
    private final TextView              mPickupTime;
    private final TextView              mWeekDate;
    private final ImageView             mArrow;
    private final Context               mContext;
    private final RelativeLayout        mMain;
    private final View                  mSwipeHint;
    /**
     * Set by init. isSwipeable and handleAbsenceIcon read it, so init must run first.
     */
    private       PickupDay             pickupDay;
    private       ImageView             iconAbsence;

    private Child         currentChild;

    public PickupDayItemViewNew(View itemView, Context context) {
        super(itemView, context);
        mWeekDate = (TextView) itemView.findViewById(R.id.pickup_row_item_week_date);
        mPickupPerson = (TextView) itemView.findViewById(R.id.pickup_row_item_pickup_person);
        mPickupTime = (TextView) itemView.findViewById(R.id.pickup_row_item_pickup_time);
        mContext = context;
        mMain = itemView.findViewById(R.id.pickup_row_item_week_main);
        mBackground = itemView.findViewById(R.id.pickup_row_item_week_delete);
        mSwipeHint = itemView.findViewById(R.id.pickup_row_swipe_help);
        mArrow = itemView.findViewById(R.id.pickup_row_item_day_arrow);
        iconAbsence = itemView.findViewById(R.id.pickup_row_item_absence_icon);
    }

    /**
     * Returns the text before the first space, so "Anna Maria Hansen" gives "Anna". A name with no
     * space is returned whole, and a name with a leading space gives "".
     */
    private String getFirstName(String name) {
        String[] parts = name.split(" ");
        return parts[0];
    }

    /**
     * The icon is hidden first so a recycled row cannot keep the previous day's icon. It is shown
     * again only when AttendanceManager returns a drawable for this date.
     */
    private void handleAbsenceIcon() {
        iconAbsence.setVisibility(View.GONE);
        if (pickupDay.getDate() != null) {
            Drawable day_drawable = AttendanceManager.Companion.getInstance().getDayStateIcon(this.pickupDay.getDate(), mContext);
            if (day_drawable != null) {
                iconAbsence.setVisibility(View.VISIBLE);
                iconAbsence.setImageDrawable(day_drawable);
            }
        }
    }

    @Override
    public RelativeLayout getMainContainer() {
        return mMain;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return mBackground;
    }

    /**
     * Both swipe directions return the same delete layout, so either direction reveals one
     * background.
     */
    @Override
    public RelativeLayout getPositiveBackground() {
        return mBackground;
    }

    @Override
    public void init(IPickupItem item) {
        // The item must be a PickupDay. Any other IPickupItem throws ClassCastException here.
        this.pickupDay = (PickupDay) item;
        // Rows are recycled, so the arrow, swipe hint and label are reset before new values are
        // set.
        mArrow.setVisibility(View.GONE);
        mSwipeHint.setVisibility(View.GONE);
        mPickupPerson.setText("");
        // Capitalises only the first letter, so "monday" becomes "Monday". The day string must be
        // non-empty or substring throws.
        String startTime = pickupDay.getDay().substring(0, 1).toUpperCase() + pickupDay.getDay().substring(1);
        String override_indicator = (pickupDay.isOverride()) ? "*" : "";
        // INVISIBLE rather than GONE keeps the hint's space in the layout on days that are not
        // overridden.
        int isSwipableVisible = (pickupDay.isOverride()) ? View.VISIBLE : View.INVISIBLE;
        mSwipeHint.setVisibility(isSwipableVisible);

        if (pickupDay.getPicker() == null || pickupDay.getPicker().Name == null) {
            String pickupPersonString = mContext.getResources().getString(R.string.schedule_days_no_pickup_person);
            mPickupPerson.setText(pickupPersonString + override_indicator);
        } else {
            // An empty name falls back to the same "no pickup person" text as a null name.
            String pickUpPersonName = (pickupDay.getPicker().Name.isEmpty()) ?
                    mContext.getResources().getString(R.string.schedule_days_no_pickup_person) :
                    getFirstName(pickupDay.getPicker().Name);

            mPickupPerson.setText(pickUpPersonName + override_indicator);
        }

        // For leave-alone types the child's first name replaces the picker label, whoever the
        // picker is.
        if (pickupDay.getPickupType() == ScheduleDays.PickupType.CanLeaveBy || pickupDay.getPickupType() == ScheduleDays.PickupType.MustLeaveBy) {
            String alone = getFirstName(currentChild.getDisplayName());
            mPickupPerson.setText(alone + override_indicator);
        }

        // Bus shows the picker's full name, not the first name, after " - ".
        if (pickupDay.getPickupType() == ScheduleDays.PickupType.Bus && pickupDay.getPicker() != null) {
            String pickupPersonString = mContext.getResources().getString(R.string.attendance_pickup_person_bus) + " - " + pickupDay.getPicker().Name;
            mPickupPerson.setText(pickupPersonString + override_indicator);
        }

        if (pickupDay.getPickupType() == ScheduleDays.PickupType.AfternoonActivity && pickupDay.getPicker() != null) {
            String pickupPersonString = mContext.getResources().getString(R.string.attendance_pickup_person_afternoonactivity) + " " + pickupDay.getPicker().Name;
            mPickupPerson.setText(pickupPersonString + override_indicator);
        }

        // Type None overwrites every label set above.
        if (pickupDay.getPickupType() == ScheduleDays.PickupType.None) {
            String pickupPersonString = mContext.getString(R.string.attendance_pickup_person_none);
            mPickupPerson.setText(pickupPersonString + override_indicator);
        }

        if (pickupDay.getPicker() != null && pickupDay.getCalendar() != null) {
            // Appends the pickup string to the weekday, giving for example "Monday | " followed by
            // getPickupString's text.
            startTime = CommonHelpers.startBuilderWithTwoStrings(startTime, " | ").append(pickupDay.getPickupString(mContext)).toString();
            mArrow.setVisibility(View.VISIBLE);
        }

        mPickupTime.setText(startTime);

        // Spaces become line breaks, so a value like "12 Mar" is shown on two lines.
        mWeekDate.setText(pickupDay.getMonthString().replaceAll(" ", "\n"));

        if (pickupDay.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || pickupDay.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            itemView.setEnabled(false);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            mArrow.setVisibility(View.GONE);
        } else {
            itemView.setEnabled(true);
            mArrow.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        handleAbsenceIcon();

    }

    private void initAsOverriden() {
    }

    @Override
    public boolean isSwipeable() {
        // Only overridden days can be swiped.
        return pickupDay.isOverride();
    }

    @Override
    public void onItemClear() {
        // Moves the main layer back to x = 0 and gives the background zero width at the main
        // layer's height, which hides the revealed delete area.
        mMain.setTranslationX(0f);
        mBackground.setLayoutParams(new RelativeLayout.LayoutParams(0, mMain.getHeight()));
    }

    @Override
    public void onItemSelected() {
    }

    public void setCurrentChild(Child currentSelectedChild) {
        this.currentChild = currentSelectedChild;
    }
}
