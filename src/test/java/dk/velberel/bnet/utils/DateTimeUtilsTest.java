/*
 * Checks DateTimeUtils with the default locale switched to English before each test and restored
 * after it, so the first expected texts are English. The second test then moves the app to Danish
 * through ApplicationContext.updateLocale.
 */
package dk.velberel.bnet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.api.ApplicationContext;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private Locale locale;

    @Before
    public void englishDevice() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
    }

    @Test
    public void daysOfAttendanceMatchWhateverTheTime() {
        Calendar morning = new GregorianCalendar(2024, Calendar.JUNE, 10, 0, 0);
        Calendar evening = new GregorianCalendar(2024, Calendar.JUNE, 10, 23, 59);
        Calendar nextDay = new GregorianCalendar(2024, Calendar.JUNE, 11, 0, 0);
        Calendar nextYear = new GregorianCalendar(2025, Calendar.JUNE, 10, 0, 0);
        // Hours and minutes are ignored, but the year is compared: the same day and month a year
        // later is not the same day.
        assertTrue(DateTimeUtils.areDatesSameDay(morning, evening));
        assertFalse(DateTimeUtils.areDatesSameDay(evening, nextDay));
        assertFalse(DateTimeUtils.areDatesSameDay(morning, nextYear));
    }

    @Test
    public void checkInAndSepaDatesAreInTheAppsLanguage() {
        Calendar date = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 5, 9);
        // MMM gives the English short month here.
        assertEquals("05 Mar 2024 - 14:05:09", DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", date.getTime()));
        ApplicationContext.getInstance().updateLocale("da");
        // After updateLocale("da") the same helper writes the Danish month name.
        assertEquals("marts 05, 2024", DateTimeUtils.getDateAsString("MMMM dd, yyyy", date.getTime()));
    }
}
