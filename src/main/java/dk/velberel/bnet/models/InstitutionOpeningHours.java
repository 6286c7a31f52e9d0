/*
 * Holds per-weekday opening and closing times as colon-separated strings. Weekdays default to
 * 07:00:00–17:00:00, and weekend days start unset. getBusinessHours turns one Calendar weekday
 * into a BusinessHours object by parsing through addHours, and returns null when neither time is
 * set. getLegalHoursWithinBusinessHours uses that result to clamp a time into the day's open
 * window, or to give the opening time when no time is passed.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.models.BusinessHours;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InstitutionOpeningHours {

    /**
     * These finals are instance fields declared before the day fields. Field initialisers run in
     * declaration order, so the day fields below already see them assigned.
     */
    public final String defaultOpen="07:00:00";
    public final String defaultClose="17:00:00";

    public String MondayOpen = defaultOpen;
    public String MondayClose = defaultClose;

    public String TuesdayOpen = defaultOpen;
    public String TuesdayClose = defaultClose;

    public String WednesdayOpen = defaultOpen;
    public String WednesdayClose = defaultClose;

    public String ThursdayOpen = defaultOpen;
    public String ThursdayClose = defaultClose;

    public String FridayOpen = defaultOpen;
    public String FridayClose = defaultClose;

    /**
     * Weekend times start null, so Saturday and Sunday count as closed unless they are set.
     */
    public String SaturdayOpen;
    public String SaturdayClose;

    public String SundayOpen;
    public String SundayClose;

    /**
     * Splits each string on colons and reads the first two parts as hour and minute, ignoring
     * seconds; for example, 07:30:00 gives an open TimeStamp of hour 7, minute 30. A null side
     * leaves that side of bh unset. Text without a colon, or with non-numeric parts, throws.
     */
    private void addHours(String open, String close, BusinessHours bh){
        if(open != null) {
            String[] s = open.split(":");
            TimeStamp ts = new TimeStamp();
            ts.setHour(Integer.parseInt(s[0]));
            ts.setMinute(Integer.parseInt(s[1]));
            bh.setOpen(ts);
        }

        if(close != null) {
            String[] s = close.split(":");
            TimeStamp ts = new TimeStamp();
            ts.setHour(Integer.parseInt(s[0]));
            ts.setMinute(Integer.parseInt(s[1]));
            bh.setClose(ts);
        }
    }
    /**
     * day is a Calendar.DAY_OF_WEEK value, from SUNDAY=1 to SATURDAY=7. A day with only one time
     * set still returns hours, with the other side left unset. Any other int returns null.
     */
    public BusinessHours getBusinessHours(int day){
        BusinessHours bh = new BusinessHours();

        switch (day){
            case Calendar.SUNDAY:
                if(SundayOpen != null || SundayClose != null){
                    addHours(SundayOpen, SundayClose, bh);
                    return bh;
                }else{
                    return null;
                }
            case Calendar.MONDAY:
                if(MondayOpen != null || MondayClose != null){
                    addHours(MondayOpen, MondayClose, bh);
                    return bh;
                }else{
                    return null;
                }
            case Calendar.TUESDAY:
                if(TuesdayOpen != null || TuesdayClose != null){
                    addHours(TuesdayOpen, TuesdayClose, bh);
                    return bh;
                }else{
                    return null;
                }
            case Calendar.WEDNESDAY:
                if(WednesdayOpen != null || WednesdayClose != null){
                    addHours(WednesdayOpen, WednesdayClose, bh);
                    return bh;
                }else{
                    return null;
                }
            case Calendar.THURSDAY:
                if(ThursdayOpen != null || ThursdayClose != null){
                    addHours(ThursdayOpen, ThursdayClose, bh);
                    return bh;
                }else{
                    return null;
                }
            case Calendar.FRIDAY:
                if(FridayOpen != null || FridayClose != null){
                    addHours(FridayOpen, FridayClose, bh);
                    return bh;
                }else{
                    return null;
                }
            case Calendar.SATURDAY:
                if(SaturdayOpen != null || SaturdayClose != null){
                    addHours(SaturdayOpen, SaturdayClose, bh);
                    return bh;
                }else{
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * When validate is null, returns forDate's day at that day's opening time. Otherwise it keeps
     * validate's date and moves its time into the open window: before opening becomes the opening
     * time, after closing becomes the closing time, and anything inside is returned unchanged. A
     * null result means the day has no hours.
     */
    public Date getLegalHoursWithinBusinessHours(Date validate, Date forDate) {
        if (validate == null) {
            // Only hour and minute are replaced, so seconds and milliseconds carry over from
            // forDate.
            Calendar calCheck = Calendar.getInstance(Config.locale);
            calCheck.setTime(forDate);
            int dayOfWeek = calCheck.get(Calendar.DAY_OF_WEEK);
            BusinessHours bh = getBusinessHours(dayOfWeek);
            if(bh==null){
                return null;
            }
            calCheck.set(Calendar.HOUR_OF_DAY, bh.getOpen().getHour());
            calCheck.set(Calendar.MINUTE, bh.getOpen().getMinute());
            return  calCheck.getTime();
        } else {
            Locale dkLocale = Config.locale;
            Calendar calCheck = Calendar.getInstance(dkLocale);
            calCheck.setTime(validate);
            int dayOfWeek = calCheck.get(Calendar.DAY_OF_WEEK);

            BusinessHours bh = getBusinessHours(dayOfWeek);
            if(bh==null){
                return null;
            }

            // The adjusted time goes into a separate calendar, while calCheck keeps the input's
            // fields for the comparisons.
            Calendar calLegal = Calendar.getInstance(dkLocale);
            calLegal.setTime(calCheck.getTime());

            // Passes when the hour is past opening, or when it is the same hour with a minute at
            // or after opening. With opening at 07:30, 07:15 fails and returns 07:30 that day,
            // while 07:30 passes on to the closing check.
            if ((calCheck.get(Calendar.HOUR_OF_DAY) >= bh.getOpen().getHour()) && !((calCheck.get(Calendar.HOUR_OF_DAY) == bh.getOpen().getHour()) && (calCheck.get(Calendar.MINUTE) < bh.getOpen().getMinute()))) {
                // inside open time, go on
            }else{
                // before open
                calLegal.set(Calendar.HOUR_OF_DAY,  bh.getOpen().getHour());
                calLegal.set(Calendar.MINUTE,  bh.getOpen().getMinute());
                return  calLegal.getTime();
            }

            // The same test against closing: with closing at 17:00, 17:00 passes and is returned
            // as is, while 17:01 fails and is moved back to 17:00.
            if ((calCheck.get(Calendar.HOUR_OF_DAY) <= bh.getClose().getHour()) && !((calCheck.get(Calendar.HOUR_OF_DAY) == bh.getClose().getHour()) && (calCheck.get(Calendar.MINUTE) > bh.getClose().getMinute()))) {
                // inside close time, go on
            }else{
                // after close
                calLegal.set(Calendar.HOUR_OF_DAY,  bh.getClose().getHour());
                calLegal.set(Calendar.MINUTE,  bh.getClose().getMinute());
                return  calLegal.getTime();
            }
            return  validate;
        }
    }
}
