/*
 * Calendar item that holds an invitation's title and its HTML content.
 */
package dk.velberel.bnet.calendar.models.typeitems;

public class InvitationCalendarItem extends BaseCalendarItem {

    public String Title;
    public String ContentHtml;
}
