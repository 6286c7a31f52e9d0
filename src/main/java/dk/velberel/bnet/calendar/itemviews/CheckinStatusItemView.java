/*
 * Shows a check-in status as a timed row whose title names the child and the kind of check-in. The
 * child is the first recipient, shortened to a first name.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.CheckInStatusType;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CheckInCalendarItem;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

public class CheckinStatusItemView extends ItemViewWithDateTitle {
    public CheckinStatusItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final CheckInCalendarItem aci = (CheckInCalendarItem) item;

        // With no recipients the name stays empty, and the templates are filled with an empty
        // name.
        String name = "";
        if (aci.recipients.size() > 0)
            name = StringUtil.getFirstName(aci.recipients.get(0).Name);

        String text = "";
        // The two bus statuses pass a second argument, BusName, to their template. Any status not
        // listed here, including null, falls through to the on-trip text.
        if (aci.Status == CheckInStatusType.CheckedIn)
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameCheckedIn), name);
        else if (aci.Status == CheckInStatusType.CheckedOut)
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameCheckedOut), name);
        else if (aci.Status == CheckInStatusType.BusCheckIn)
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameOnBus), name, aci.BusName);
        else if (aci.Status == CheckInStatusType.BusCheckOut)
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameOffBus), name, aci.BusName);
        else
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameOnTrip), name);

        setupView(aci.startDate, aci.endDate, text, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_checkin_status);
    }
}
