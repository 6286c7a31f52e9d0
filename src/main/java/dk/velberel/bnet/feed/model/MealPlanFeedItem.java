/*
 * Meal plan entry with one lunch string and one afternoon string for each weekday, Monday to
 * Sunday, read from JSON keys equal to the field names. Two lookups turn a day index into the
 * matching field.
 */
package dk.velberel.bnet.feed.model;

public class MealPlanFeedItem extends FeedItem
{

    public String MondayAfternoon;
    public String TuesdayAfternoon;
    public String WednesdayAfternoon;
    public String ThursdayAfternoon;
    public String FridayAfternoon;
    public String SaturdayAfternoon;
    public String SundayAfternoon;
    public String MondayLunch;
    public String TuesdayLunch;
    public String WednesdayLunch;
    public String ThursdayLunch;
    public String FridayLunch;
    public String SaturdayLunch;
    public String SundayLunch;


    /**
     * Index 0 is Monday, up to 6 for Sunday; any other index, such as 7 or -1, gives an empty
     * string. A valid index returns the field as it is, which is null if the JSON lacked that key.
     */
    public String getAfternoonString ( int day )
    {
        String value;

        switch(day)
        {
            case 0:
                value = MondayAfternoon;
                break;
            case 1:
                value = TuesdayAfternoon;
                break;
            case 2:
                value = WednesdayAfternoon;
                break;
            case 3:
                value = ThursdayAfternoon;
                break;
            case 4:
                value = FridayAfternoon;
                break;
            case 5:
                value = SaturdayAfternoon;
                break;
            case 6:
                value = SundayAfternoon;
                break;
            default:
                value = "";
        }

        return value;
    }

    /**
     * Uses the same Monday-based index as getAfternoonString; for example, 2 returns
     * WednesdayLunch, and out-of-range values return an empty string.
     */
    public String getLunchString ( int day )
    {
        String value;

        switch(day)
        {
            case 0:
                value = MondayLunch;
                break;
            case 1:
                value = TuesdayLunch;
                break;
            case 2:
                value = WednesdayLunch;
                break;
            case 3:
                value = ThursdayLunch;
                break;
            case 4:
                value = FridayLunch;
                break;
            case 5:
                value = SaturdayLunch;
                break;
            case 6:
                value = SundayLunch;
                break;
            default:
                value = "";
        }

        return value;
    }
}
