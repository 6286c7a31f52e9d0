/*
 * Binds a diary item to the icon-and-title row, using the diary icon, the item's Title and its
 * recipients, with the diary divider color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DiaryCalendarItem;

public class DiaryItemView extends ItemViewWithIconTitle {
    public DiaryItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final DiaryCalendarItem aci = (DiaryCalendarItem) item;

        setupView(R.drawable.calendar_diary_icon, aci.Title, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_diary);
    }
}
