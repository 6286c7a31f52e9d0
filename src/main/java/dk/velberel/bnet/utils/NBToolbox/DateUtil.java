package dk.velberel.bnet.utils.NBToolbox;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;
import dk.velberel.bnet.utils.LocaleUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic and formatting. Days and weeks are counted in the app's calendar
 * ({@link Config#locale}, weeks from Monday); texts shown to the user are in the app's language.
 */
public class DateUtil {

    /**
     * This is a fixed 24 hours, used only to round day spans.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Calendar calendar(Date date) {
        // Config.locale decides the week rules. The time zone is the device's default.
        Calendar calendar = Calendar.getInstance(Config.locale);
        calendar.setTime(date);
        return calendar;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = calendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    // region time of day

    public static TimeStamp getTimeStamp(Date date) {
        Calendar calendar = calendar(date);
        TimeStamp timeStamp = new TimeStamp();
        // The hour is on a 24-hour clock; seconds are dropped.
        timeStamp.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timeStamp.setMinute(calendar.get(Calendar.MINUTE));
        return timeStamp;
    }

    /**
     * @return the day of the date at the time of the time stamp
     */
    public static Date addTimestamp(Date day, TimeStamp timeStamp) {
        // Starting from midnight drops the date's own seconds and milliseconds.
        Calendar calendar = startOfDay(day);
        calendar.set(Calendar.HOUR_OF_DAY, timeStamp.getHour());
        calendar.set(Calendar.MINUTE, timeStamp.getMinute());
        return calendar.getTime();
    }

    /**
     * Compares the times of day of two dates, to the minute, whatever their days.
     * @return negative, zero or positive as the first time is before, at or after the second
     */
    public static int compareTimes(Date first, Date second) {
        TimeStamp a = getTimeStamp(first);
        TimeStamp b = getTimeStamp(second);
        // Minutes since midnight, e.g. 09:30 gives 570.
        return Integer.compare(a.getHour() * 60 + a.getMinute(), b.getHour() * 60 + b.getMinute());
    }

    // endregion

    // region formatting

    public static String getFormattedDateStringFromDate(String pattern, Locale locale, Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's time zone.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static String getFormattedDateStringFromCalendar(String pattern, Locale locale, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        // The date is formatted in the calendar's time zone, not the device's.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * @param style a {@link DateFormat} style (SHORT, MEDIUM, LONG, FULL)
     */
    public static String getDeviceLocaleFormattedDateString(int style, Locale locale, Calendar calendar) {
        DateFormat format = DateFormat.getDateInstance(style, locale);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Formats the date with the pattern in the app's language, or the device's while none is chosen.
     */
    public static String datePickerDateString(Date date, String pattern) {
        Locale locale = LocaleUtils.getAppLocale();
        // An empty language means no language is chosen, so the device's locale is used.
        return getFormattedDateStringFromDate(pattern, locale.getLanguage().isEmpty() ? Locale.getDefault() : locale, date);
    }

    /**
     * @return the date's day as the server names days, e.g. "2024-06-10"
     */
    public static String dayString(Date date) {
        return getFormattedDateStringFromDate("yyyy-MM-dd", Config.locale, date);
    }

    /**
     * @return the week number of the date, weeks counted as in the app's calendar
     */
    public static String weekNumber(Date date) {
        // Week numbering follows Config.locale's first day and minimal days, so days around New
        // Year can fall in week 52, 53 or 1.
        return String.valueOf(calendar(date).get(Calendar.WEEK_OF_YEAR));
    }

    // endregion

    // region days

    /**
     * @param month zero-based, as {@link Calendar#MONTH} and the date pickers give it
     * @return the calendar at the start of that day
     */
    public static Calendar getSetCalendar(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(Config.locale);
        // Clearing drops the current time, so the calendar lies at midnight of that day. Month 0
        // is January.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    public static boolean isSameDay(Date first, Date second) {
        // A null date gives false instead of throwing.
        if (first == null || second == null) {
            return false;
        }
        Calendar a = calendar(first);
        Calendar b = calendar(second);
        // The era is compared too, so the same year number before and after year 1 differs.
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(Date first, Date second) {
        // Neither date may be null.
        return calendar(first).get(Calendar.YEAR) == calendar(second).get(Calendar.YEAR);
    }

    public static boolean isYesterday(Date date) {
        // Yesterday is the day before now, in the app's calendar.
        return isSameDay(addDays(-1, new Date()), date);
    }

    /**
     * @return the number of calendar days from the first date's day to the second's
     * (negative when the second is earlier), whatever the times of day
     */
    public static int daysBetween(Date from, Date to) {
        // Both ends are taken at the start of their day, so times don't count. For example, Monday
        // 23:00 to Tuesday 01:00 gives 1, and a 23-hour span across a daylight saving change still
        // rounds to 1.
        long millis = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
        // a day across a daylight saving change is an hour shorter or longer
        return (int) Math.round(millis / (double) DAY_MILLIS);
    }

    /**
     * @return how many calendar days ago the date was: 0 today, 1 yesterday
     */
    public static int daysAgo(Date date) {
        // A future date gives a negative number.
        return daysBetween(date, new Date());
    }

    /**
     * @return whether the date's day lies from the first day to the last, both included
     */
    public static boolean isDateInInterval(Date date, Date from, Date to) {
        long day = startOfDay(date).getTimeInMillis();
        // Both ends are included by day. When from is after to, every date gives false.
        return day >= startOfDay(from).getTimeInMillis() && day <= startOfDay(to).getTimeInMillis();
    }

    public static Date addDays(int days, Date date) {
        // Adding days carries into months and years and keeps the time of day, e.g. 31 Dec plus 1
        // gives 1 Jan.
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addWeeks(int weeks, Date date) {
        // One week adds seven days.
        return add(date, Calendar.WEEK_OF_YEAR, weeks);
    }

    /**
     * @return the start of the Monday of the date's week (Monday to Sunday)
     */
    public static Date getMondayInWeek(Date date) {
        Calendar calendar = startOfDay(date);
        // This is independent of the locale's first day, e.g. for Sunday (1 - 2 + 7) % 7 = 6 days
        // back.
        int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
        return calendar.getTime();
    }

    /**
     * @return the date moved by the number of months, into other years as needed
     */
    public static Date rollMonth(Date date, int months) {
        // The day is clamped to the target month, e.g. 31 Jan plus 1 month gives 28 or 29 Feb.
        return add(date, Calendar.MONTH, months);
    }

    public static Date firstDateInMonth(Date date) {
        Calendar calendar = startOfDay(date);
        // This gives the start of the month's first day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date lastDateInMonth(Date date) {
        Calendar calendar = startOfDay(date);
        // The last day has 28 to 31 days' worth depending on the month. This gives the start of
        // that day, so later times on it fall after the result.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    // endregion
}
