/*
 * Absence record for a user, listed as a ListItem that spans FirstAbsentDay to LastAbsentDay.
 * Helper methods move only the end date. They either extend it by a day or a week from the current
 * end, or set it from today with the time of day zeroed.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.api.Config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Illness implements Serializable, ListItem {


    public int Id;
    public int UserId;
    public String Comment;
    public Date FirstAbsentDay;
    public Date LastAbsentDay;
    public Date ReturningDate;
    public String Type;
    public String Cause;
    public String Duration;



    /**
     * Orders by LastAbsentDay, earliest first. A null date or a non-Illness argument throws.
     */
    @Override
    public int compareTo(Object another) {
        Illness other = (Illness) another;
        if (LastAbsentDay.before(other.LastAbsentDay)) {
            return -1;
        } else if (LastAbsentDay.after(other.LastAbsentDay)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public Date getFrom() {
        return FirstAbsentDay;
    }

    @Override
    public Date getUntil() {
        return LastAbsentDay;
    }

    @Override
    public type getType() {
        return type.ILLNESS;
    }


    /**
     * Calendar.add rolls over month and year boundaries; for example, Dec 31 plus one day gives
     * Jan 1 of the next year.
     */
    public void addDay() {
        Calendar c = Calendar.getInstance(Config.locale);
        c.setTime(LastAbsentDay);
        c.add(Calendar.DAY_OF_YEAR, 1);
        LastAbsentDay = c.getTime();
    }

    public void addWeek() {
        Calendar c = Calendar.getInstance(Config.locale);
        c.setTime(LastAbsentDay);
        c.add(Calendar.DAY_OF_YEAR, 7);
        LastAbsentDay = c.getTime();
    }

    /**
     * Sets the end to yesterday, so today no longer falls inside the absence.
     */
    public void stopIllnessToday() {
        Calendar c = getCalendarForToday();
        c.add(Calendar.DAY_OF_YEAR, -1);
        LastAbsentDay = c.getTime();
    }

    /**
     * Sets the end to today, with hour, minute and second zeroed.
     */
    public void stopIllnessTomorrow() {
        Calendar c = getCalendarForToday();
        LastAbsentDay = c.getTime();
    }

    /**
     * Only hour, minute and second are zeroed; milliseconds keep their current value.
     */
    private Calendar getCalendarForToday() {
        Calendar c = Calendar.getInstance(Config.locale);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }
}
