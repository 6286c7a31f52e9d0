/*
 * Shows a sleep registration as a timed row saying whether the child is awake or sleeping. The
 * child's full Name is taken from the first recipient, so at least one recipient must be present.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SleepRegistrationCalendarItem;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;

public class SleepRegistrationItemView extends ItemViewWithDateTitle {
    public SleepRegistrationItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final SleepRegistrationCalendarItem aci = (SleepRegistrationCalendarItem) item;

        String text = "";
        // Only the Awake status gives the awake text. Every other status, including null, is shown
        // as sleeping.
        if (aci.SleepStatus == SleepRegistration.RegType.Awake) {
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameIsAwake),
                    aci.recipients.get(0).Name);
        } else {
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameIsSleeping),
                    aci.recipients.get(0).Name);
        }

        setupView(aci.startDate, aci.endDate, text, aci.recipients);

        // The divider color is set after setupView, so it applies to the row once it has been
        // bound.
        divider.setBackgroundResource(R.color.calendar_item_sleepregistration);
    }
}
