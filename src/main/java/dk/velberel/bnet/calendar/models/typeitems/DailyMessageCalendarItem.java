/*
 * Calendar item that holds the text of a daily message.
 */
package dk.velberel.bnet.calendar.models.typeitems;

public class DailyMessageCalendarItem extends BaseCalendarItem {

    public String Message;
}
