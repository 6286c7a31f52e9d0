/*
 * Calendar item that carries the date a section header should show.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import java.util.Date;

public class SectionCalendarItem extends BaseCalendarItem {

    public Date dateForHeader;
}
