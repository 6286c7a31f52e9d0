/*
 * Checks the two resignation end-date strategies through the ResignationEndDateStrategy type. It
 * tests which days isValidDate accepts near the middle and end of months of different lengths, and
 * that each strategy's requirement text is an app string resource.
 */
package dk.velberel.bnet.models.nemplads.strategies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;

import dk.velberel.bnet.R;

/**
 * Runs with a plain Application rather than the one the app declares, which is enough to resolve
 * string resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResignationEndDateStrategyTest {

    /**
     * Months are zero-based, which is why callers pass Calendar constants such as FEBRUARY (1)
     * instead of plain month numbers.
     */
    private static Calendar date(int year, int month, int day) {
        return new GregorianCalendar(year, month, day);
    }

    @Test
    public void lastOfMonthAcceptsOnlyTheMonthsLastDay() {
        ResignationEndDateStrategy strategy = new LastOfMonthResignationEndDateStrategy();
        // The last day depends on the year: 29 February 2024 is accepted, while in 2023 only the
        // 28th is.
        assertTrue(strategy.isValidDate(date(2024, Calendar.FEBRUARY, 29)));
        assertFalse(strategy.isValidDate(date(2023, Calendar.FEBRUARY, 27)));
        assertTrue(strategy.isValidDate(date(2023, Calendar.FEBRUARY, 28)));
        assertFalse(strategy.isValidDate(date(2024, Calendar.APRIL, 15)));
        // April has 30 days, so the 29th, which is the last day of a leap-year February, is
        // rejected here.
        assertFalse(strategy.isValidDate(date(2024, Calendar.APRIL, 29)));
        assertTrue(strategy.isValidDate(date(2024, Calendar.APRIL, 30)));
    }

    @Test
    public void lastOr15thAcceptsTheMiddleAndTheEnd() {
        ResignationEndDateStrategy strategy = new LastOr15thOfMonthResignationEndDateStrategy();
        assertTrue(strategy.isValidDate(date(2024, Calendar.JUNE, 15)));
        assertTrue(strategy.isValidDate(date(2024, Calendar.JUNE, 30)));
        assertFalse(strategy.isValidDate(date(2024, Calendar.JUNE, 16)));
        // The 30th counts only in a 30-day month, and July runs to the 31st.
        assertFalse(strategy.isValidDate(date(2024, Calendar.JULY, 30)));
    }

    @Test
    public void descriptionsComeFromTheAppsStrings() {
        Context context = ApplicationProvider.getApplicationContext();
        // Compared with getString on the same resource ids, so the assertion holds in any
        // language.
        assertEquals(context.getString(R.string.nemplads_selfservice_resignation_end_date_strategy_last_day_of_month),
                new LastOfMonthResignationEndDateStrategy().getEndDateRequirementDescription(context));
        assertEquals(context.getString(R.string.nemplads_selfservice_resignation_end_date_strategy_15th_day_of_month),
                new LastOr15thOfMonthResignationEndDateStrategy().getEndDateRequirementDescription(context));
    }
}
