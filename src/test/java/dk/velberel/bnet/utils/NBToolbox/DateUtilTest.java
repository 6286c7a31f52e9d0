/*
 * Exercises DateUtil's day, week, month and formatting helpers. Before each test the default time
 * zone is set to Copenhagen and the locale to English, and both are restored after it. at and day
 * build dates in that zone, so several cases span a summer-time switch. These cases show that
 * counts and sums work in calendar days, not 24-hour spans. A few checks use the current time and
 * so must hold on any day they run.
 */
package dk.velberel.bnet.utils.NBToolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    private TimeZone zone;
    private Locale locale;

    @Before
    public void danishTime() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // summer time starts 31 March 2024 and ends 27 October 2024
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Seconds and milliseconds are zero, so equal arguments give equal Dates; day gives midnight
     * of that date.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    private static Date day(int year, int month, int day) {
        return at(year, month, day, 0, 0);
    }

    @Test
    public void timesOfDayIgnoreTheirDays() {
        // getTimeStamp keeps only the clock time, and addTimestamp puts 15:30 on 10 June,
        // replacing its 08:05.
        TimeStamp leave = DateUtil.getTimeStamp(at(2000, Calendar.JANUARY, 1, 15, 30));
        assertEquals(at(2024, Calendar.JUNE, 10, 15, 30), DateUtil.addTimestamp(at(2024, Calendar.JUNE, 10, 8, 5), leave));
        // Only clock times are compared: 16:00 is later than 15:59 though its date is a day
        // earlier, and 07:00 on any two dates gives 0.
        assertTrue(DateUtil.compareTimes(at(2024, Calendar.JUNE, 10, 16, 0), at(2024, Calendar.JUNE, 11, 15, 59)) > 0);
        assertTrue(DateUtil.compareTimes(at(2024, Calendar.JUNE, 12, 7, 0), at(2024, Calendar.JUNE, 1, 15, 0)) < 0);
        assertEquals(0, DateUtil.compareTimes(at(2024, Calendar.JUNE, 12, 7, 0), at(2023, Calendar.MAY, 1, 7, 0)));
    }

    @Test
    public void daysAreCalendarDaysAcrossSummerTime() {
        assertTrue(DateUtil.isSameDay(at(2024, Calendar.MARCH, 31, 0, 30), at(2024, Calendar.MARCH, 31, 23, 30)));
        assertFalse(DateUtil.isSameDay(at(2024, Calendar.MARCH, 30, 23, 59), at(2024, Calendar.MARCH, 31, 0, 0)));
        // A null first date gives false rather than an exception.
        assertFalse(DateUtil.isSameDay(null, new Date()));
        // Only 36 hours pass between these times, with an hour skipped on 31 March, yet they are 2
        // calendar dates apart.
        assertEquals(2, DateUtil.daysBetween(at(2024, Calendar.MARCH, 30, 12, 0), at(2024, Calendar.APRIL, 1, 1, 0)));
        // Backwards counts are negative. Here 6 days and 2 hours elapse, counting the hour added
        // on 27 October, but the dates lie 7 apart.
        assertEquals(-7, DateUtil.daysBetween(at(2024, Calendar.OCTOBER, 30, 0, 0), at(2024, Calendar.OCTOBER, 23, 23, 0)));
        // Two days on from 30 March is midnight on 1 April, although only 47 hours pass.
        assertEquals(day(2024, Calendar.APRIL, 1), DateUtil.addDays(2, day(2024, Calendar.MARCH, 30)));

        Date now = new Date();
        assertEquals(0, DateUtil.daysAgo(now));
        assertEquals(8, DateUtil.daysAgo(DateUtil.addDays(-8, now)));
        assertTrue(DateUtil.isYesterday(DateUtil.addDays(-1, now)));
        assertFalse(DateUtil.isYesterday(now));
        assertTrue(DateUtil.isSameYear(day(2024, Calendar.JANUARY, 1), day(2024, Calendar.DECEMBER, 31)));
    }

    @Test
    public void intervalsHoldTheirFirstAndLastDays() {
        Date from = at(2024, Calendar.JUNE, 10, 14, 0);
        Date to = at(2024, Calendar.JUNE, 12, 9, 0);
        // Both ends count as whole days. 00:00 on 10 June is before from's 14:00 and 23:00 on 12
        // June is after to's 09:00, yet both are inside, while 13 June and 9 June are not.
        assertTrue(DateUtil.isDateInInterval(day(2024, Calendar.JUNE, 10), from, to));
        assertTrue(DateUtil.isDateInInterval(at(2024, Calendar.JUNE, 12, 23, 0), from, to));
        assertFalse(DateUtil.isDateInInterval(day(2024, Calendar.JUNE, 13), from, to));
        assertFalse(DateUtil.isDateInInterval(at(2024, Calendar.JUNE, 9, 23, 59), from, to));
    }

    @Test
    public void weeksRunFromMondayAndAreNumberedAsInDenmark() {
        // Sunday 16 June belongs to the week from Monday 10 June, and the result is that Monday at
        // midnight.
        assertEquals(day(2024, Calendar.JUNE, 10), DateUtil.getMondayInWeek(at(2024, Calendar.JUNE, 16, 18, 0)));
        assertEquals(day(2024, Calendar.JUNE, 10), DateUtil.getMondayInWeek(at(2024, Calendar.JUNE, 10, 9, 0)));
        assertEquals(day(2024, Calendar.JULY, 1), DateUtil.addWeeks(3, day(2024, Calendar.JUNE, 10)));
        // Weeks follow ISO 8601: Sunday 3 January 2021 is still in week 53 of 2020, and Monday 30
        // December 2024 is in week 1 of 2025. Numbers come without a leading zero.
        assertEquals("53", DateUtil.weekNumber(day(2021, Calendar.JANUARY, 3)));
        assertEquals("1", DateUtil.weekNumber(day(2024, Calendar.DECEMBER, 30)));
        assertEquals("24", DateUtil.weekNumber(day(2024, Calendar.JUNE, 16)));
    }

    @Test
    public void monthsRollIntoOtherYearsAndKnowTheirEnds() {
        // The year changes in both directions: one month back from January and one month forward
        // from December.
        assertEquals(day(2023, Calendar.DECEMBER, 15), DateUtil.rollMonth(day(2024, Calendar.JANUARY, 15), -1));
        assertEquals(day(2025, Calendar.JANUARY, 15), DateUtil.rollMonth(day(2024, Calendar.DECEMBER, 15), 1));
        assertEquals(day(2024, Calendar.FEBRUARY, 1), DateUtil.firstDateInMonth(at(2024, Calendar.FEBRUARY, 17, 13, 0)));
        // The month's last day, at midnight: the 29th in leap year 2024, the 28th in 2023.
        assertEquals(day(2024, Calendar.FEBRUARY, 29), DateUtil.lastDateInMonth(at(2024, Calendar.FEBRUARY, 17, 13, 0)));
        assertEquals(day(2023, Calendar.FEBRUARY, 28), DateUtil.lastDateInMonth(day(2023, Calendar.FEBRUARY, 1)));
    }

    @Test
    public void serverStringsAndLocalisedTexts() {
        Date date = at(2024, Calendar.JUNE, 10, 14, 5);
        assertEquals("2024-06-10", DateUtil.dayString(date));

        // a date picker's zero-based month, sent to the server as the start of that day
        Calendar picked = DateUtil.getSetCalendar(2024, Calendar.JUNE, 10);
        assertEquals("2024-06-10T00:00:00", DateUtil.getFormattedDateStringFromCalendar("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH, picked));
        assertEquals("Jun 10, 2024", DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, Locale.US, picked));
        // Weekday and month names follow the locale passed in, here Danish.
        assertEquals("mandag (10. juni)", DateUtil.getFormattedDateStringFromDate("EEEE (dd. MMMM)", new Locale("da", "DK"), date));

        // in the device's language until the user picks one in the settings
        assertEquals("Monday 14:05", DateUtil.datePickerDateString(date, "EEEE HH:mm"));
        ApplicationContext.getInstance().updateLocale("da");
        assertEquals("mandag 14:05", DateUtil.datePickerDateString(date, "EEEE HH:mm"));
    }
}
