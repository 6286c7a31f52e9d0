/*
 * Calendar item for a bus check-in, holding the trip id, bus name and check-in status.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.calendar.models.CheckInStatusType;

public class CheckInCalendarItem extends BaseCalendarItem {

    public int TripId;
    public String BusName;
    public CheckInStatusType Status;
}
