/*
 * Calendar item for a parent dialog, holding only its title.
 */
package dk.velberel.bnet.calendar.models.typeitems;

public class ParentDialogCalendarItem extends BaseCalendarItem {

    public String Title;
}
