/*
 * Binds an activity item to the date-and-title row: its start and end dates, its Title and its
 * recipients, with the activity divider color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.ActivityCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

public class ActivityItemView extends ItemViewWithDateTitle {
    public ActivityItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final ActivityCalendarItem aci = (ActivityCalendarItem) item;

        setupView(aci.startDate, aci.endDate, aci.Title, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_activity);
    }
}
