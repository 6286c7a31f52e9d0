/*
 * Calendar item that holds the title of a diary entry.
 */
package dk.velberel.bnet.calendar.models.typeitems;

public class DiaryCalendarItem extends BaseCalendarItem {

    public String Title;
}
