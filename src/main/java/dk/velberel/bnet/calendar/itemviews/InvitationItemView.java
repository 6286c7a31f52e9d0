/*
 * Binds an invitation to the date-and-title row using its dates, Title and recipients, with the
 * invitation divider color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.InvitationCalendarItem;

public class InvitationItemView extends ItemViewWithDateTitle {
    public InvitationItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final InvitationCalendarItem aci = (InvitationCalendarItem) item;

        setupView(aci.startDate, aci.endDate, aci.Title, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_invitation);
    }
}
