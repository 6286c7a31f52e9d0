/*
 * Binds a meal plan day to the icon-and-title row using the meal plan icon, the item's Title and
 * its recipients, with the meal plan divider color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.MealPlanDayCalendarItem;

public class MealplanItemView extends ItemViewWithIconTitle {
    public MealplanItemView(View v, Context context) {
        super(v, context);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final MealPlanDayCalendarItem aci = (MealPlanDayCalendarItem) item;

        setupView(R.drawable.calendar_icon_mealplan, aci.Title, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_mealplan);
    }
}
