/*
 * Calendar item for one day's meal plan, with title, lunch and afternoon text.
 */
package dk.velberel.bnet.calendar.models.typeitems;

public class MealPlanDayCalendarItem extends BaseCalendarItem {

    public String Title;
    public String Afternoon;
    public String Lunch;
}
