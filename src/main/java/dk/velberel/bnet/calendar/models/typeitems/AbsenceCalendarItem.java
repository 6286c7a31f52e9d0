/*
 * Calendar item that adds an absence type to the shared base calendar fields.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.calendar.models.CalendarAbsenceType;

public class AbsenceCalendarItem extends BaseCalendarItem {

    public CalendarAbsenceType AbsenceType;
}
