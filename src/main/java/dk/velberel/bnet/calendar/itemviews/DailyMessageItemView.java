/*
 * Binds a daily message to the icon-and-title row, using the message icon and the Message text as
 * the title. It uses the activity divider color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DailyMessageCalendarItem;

public class DailyMessageItemView extends ItemViewWithIconTitle {
    public DailyMessageItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final DailyMessageCalendarItem aci = (DailyMessageCalendarItem) item;

        setupView(R.drawable.nav_besked, aci.Message, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_activity);
    }
}
