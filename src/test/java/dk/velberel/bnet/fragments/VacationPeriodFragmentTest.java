/*
 * Checks the vacation period list and its answer screen. The fragment is hosted on its own and
 * waits for its first period, which must not be complete; its click handler is then called for row
 * 0 to start the answer screen. The test marks the first day attending, picks the second
 * institution, accepts, and calls the fragment's onActivityResult itself. It then waits for the
 * first period to read as complete and checks the institution stored on each of the first two
 * days.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.activities.VacationPeriodActivity;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;

/** Vacation periods: VacationPeriodFragment lists the period, VacationPeriodActivity answers which days the child attends where. */
@RunWith(RobolectricTestRunner.class)
public class VacationPeriodFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void answeringAPeriodIsSeenInTheList() {
        VacationPeriodFragment fragment = VacationPeriodFragment.newInstance();
        AppCompatActivity host = Screens.host(fragment);
        RecyclerView history = fragment.getView().findViewById(R.id.dual_header_history_container);
        // Waits for any item, then treats item 0 as the period under test.
        idleUntil(() -> history.getAdapter().getItemCount() > 0);
        VacationPeriod open = (VacationPeriod) Screens.items(history).get(0);
        assertEquals("Sommerferie", open.VacationPeriodName);
        assertFalse(open.IsComplete());

        // The click handler is called directly with a null view, so it must work from the position
        // alone.
        fragment.itemClicked(null, 0);
        // Robolectric only records the started screen, so the test builds it from that intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        VacationPeriodActivity activity = Robolectric.buildActivity(VacationPeriodActivity.class, started).setup().get();
        activity.findViewById(R.id.vacation_period_item_attending).performClick();   // the first day
        ((Spinner) activity.findViewById(R.id.activity_vacation_period_institution)).setSelection(1);
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        idleUntil(activity::isFinishing);

        // The result is delivered by calling onActivityResult with request code 1, RESULT_OK and
        // no data, so the fragment must reload on that code.
        fragment.onActivityResult(1, AppCompatActivity.RESULT_OK, null);
        // Waits for the first period to read as complete, not just for any item, because the list
        // already had items before the answer.
        idleUntil(() -> history.getAdapter().getItemCount() > 0 && ((VacationPeriod) Screens.items(history).get(0)).IsComplete());
        VacationPeriod answered = (VacationPeriod) Screens.items(history).get(0);
        // The answered first day holds 502 after the spinner's position 1 was picked; the second
        // day, left untouched, holds -1.
        assertEquals(502, answered.Days.get(0).InstitutionId);
        assertEquals(-1, answered.Days.get(1).InstitutionId);
    }
}
