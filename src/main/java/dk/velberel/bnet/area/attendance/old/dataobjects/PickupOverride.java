/*
 * Serializable record of one day's changed pickup: arrive and leave times, pickup type, bus,
 * alternate, comment, weekday and proxy id.
 */
package dk.velberel.bnet.area.attendance.old.dataobjects;

import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused" )
public class PickupOverride implements Serializable {
    public int Id;
    public Date Arrive;
    public Date Leave;
    public String Alternate;
    public String BusName;
    public ScheduleDays.PickupType Type;
    public String Comment;
    public int DayOfTheWeek;
    public int ProxyId;
}
