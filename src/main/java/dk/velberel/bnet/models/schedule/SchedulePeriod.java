/*
 * One dated span of a schedule, with its weekly patterns and a lock flag. Both getters wrap a date
 * in a Calendar created with Config.locale.
 */
package dk.velberel.bnet.models.schedule;

import dk.velberel.bnet.api.Config;

import java.util.Calendar;
import java.util.Date;

public class SchedulePeriod {
    public int Id;
    public int UserId;
    public Date FromDate;
    public Date ToDate;
    public ScheduleWeeks[] Weeks;
    public Boolean IsLocked;

    public Calendar getFromDateCalendar() {
        Calendar c = Calendar.getInstance(Config.locale);
        // A null FromDate makes setTime throw NullPointerException.
        c.setTime(FromDate);
        return c;
    }

    public Calendar getToDateCalendar() {
        Calendar c = Calendar.getInstance(Config.locale);
        c.setTime(ToDate);
        return c;
    }
}
