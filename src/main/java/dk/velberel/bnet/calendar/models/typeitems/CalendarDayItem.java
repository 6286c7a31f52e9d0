/*
 * Day marker item. The constructor copies the date into startDate and sets the type to Unknown,
 * which BaseCalendarItem.compareTo puts first among that day's items.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.calendar.models.CalendarItemType;

import java.util.Date;

public class CalendarDayItem extends BaseCalendarItem {

    private final Date date;

    public CalendarDayItem(Date date){
        super();
        this.date = date;
        this.startDate = date;
        this.itemType = CalendarItemType.Unknown;
    }

    public Date getDate() { return date; }
}
