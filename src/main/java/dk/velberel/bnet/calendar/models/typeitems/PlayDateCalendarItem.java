/*
 * Calendar item for a play date, holding the host child's name and the invitee names.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import java.util.List;

public class PlayDateCalendarItem extends BaseCalendarItem {

    public String HostChildName;
    public List<String> InviteeChildrenNames;
}
