/*
 * Shows a playdate as a timed row whose title names the host child and an invitee, each by first
 * name, with the playdate divider color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.PlayDateCalendarItem;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

public class PlaydateItemView extends ItemViewWithDateTitle {
    public PlaydateItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final PlayDateCalendarItem aci = (PlayDateCalendarItem) item;

        String hostname = StringUtil.getFirstName(aci.HostChildName);
        // Only the first invitee is named, so InviteeChildrenNames must hold at least one name.
        String inviteename = StringUtil.getFirstName(aci.InviteeChildrenNames.get(0));

        String title = String.format(mContext.getString(R.string.CalendarAgendaCellPlaydateAtChildNameWithInvitees), hostname, inviteename);
        setupView(aci.startDate, aci.endDate, title, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_playdate);
    }
}
