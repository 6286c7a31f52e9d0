/*
 * Calendar item that carries an activity title on top of the base calendar fields.
 */
package dk.velberel.bnet.calendar.models.typeitems;

public class ActivityCalendarItem extends BaseCalendarItem {

    public String Title;
}
