/*
 * Shows an absence entry as an icon and a label chosen by absence type, with the item's
 * recipients. Illness gets the sickness icon and sick label, and DayOff gets the vacation icon and
 * label.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

public class AbsenceItemView extends ItemViewWithIconTitle {
    public AbsenceItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final AbsenceCalendarItem aci = (AbsenceCalendarItem) item;

        // Both stay at their defaults, resource 0 and empty text, when the absence type is neither
        // Illness nor DayOff.
        int resId = 0;
        String text = "";
        if (aci.AbsenceType == CalendarAbsenceType.Illness) {
            resId = R.drawable.calendar_icon_sickness;
            text = ctx.getResources().getString(R.string.calendar_filter_sick);
        } else if (aci.AbsenceType == CalendarAbsenceType.DayOff) {
            resId = R.drawable.calendar_icon_vacation;
            text = ctx.getResources().getString(R.string.calendar_filter_vaction);
        }

        setupView(resId, text, aci.recipients);
        // Absences reuse the sleep registration color for the divider.
        divider.setBackgroundResource(R.color.calendar_item_sleepregistration);
    }
}
