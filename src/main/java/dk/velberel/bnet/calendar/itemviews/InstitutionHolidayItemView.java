/*
 * Binds an institution holiday to the icon-and-title row, using the holiday icon and
 * AdditionalInformation as the title. It uses the holiday divider color and the item's recipients.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.InstitutionHolidayCalendarItem;

public class InstitutionHolidayItemView extends ItemViewWithIconTitle {
    public InstitutionHolidayItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final InstitutionHolidayCalendarItem aci = (InstitutionHolidayCalendarItem) item;

        setupView(R.drawable.calendar_icon_institution_holiday, aci.AdditionalInformation, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_institutionholiday);
    }
}
