/*
 * A repeating set of weekly patterns for one user, starting at FromDate.
 */
package dk.velberel.bnet.models.schedule;

import java.util.Date;

public class ScheduleRecurringAttendance {
    public int Id;
    public int UserId;
    public Date FromDate;
    public ScheduleWeeks[] Weeks;
}
