/*
 * A ScheduleDays entry tied to one specific Date, with its own Id.
 */
package dk.velberel.bnet.models.schedule;

import java.util.Date;

public class ScheduleAttendanceOverrides extends ScheduleDays {
    public int Id;
    public Date Date;
}
