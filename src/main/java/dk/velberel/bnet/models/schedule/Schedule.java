/*
 * Groups everything held for one user's schedule: attendance periods, opening days, pickup
 * persons, buses, afternoon activities, absences, closed days, a recurring weekly pattern and
 * per-date overrides.
 */
package dk.velberel.bnet.models.schedule;

import dk.velberel.bnet.area.attendance.old.models.PickupOpeningDays;
import dk.velberel.bnet.models.PickupAfternoonActivities;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;

public class Schedule {
    public int Id;
    public int UserId;
    public SchedulePeriod[] AttendancePeriods;
    public PickupOpeningDays[] OpeningDays;
    public PickupPerson[] PickupPersonList;
    public PickupBus[] BusList;
    public PickupAfternoonActivities[] AfternoonActivities;
    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean AllowChangingAfternoonActivities;
    public ScheduleAbsence[] Absences;
    public ScheduleDayClosed[] DaysClosed;
    public ScheduleRecurringAttendance RecurringAttendance;
    public ScheduleAttendanceOverrides[] AttendanceOverrides;
}
