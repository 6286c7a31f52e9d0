/*
 * Hosts HolidayPeriodFragment and takes its first listed period. The answer screen is opened
 * through the fragment's own click handler and accepted in a HolidayPeriodActivity built from the
 * intent the fragment started. The result is then handed back to the fragment by hand, and the
 * test waits until the history holds a completed period with care requirements for the same child.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import dk.velberel.bnet.activities.HolidayPeriodActivity;
import dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;

/** Holiday periods: HolidayPeriodFragment lists the open period, HolidayPeriodActivity posts the care requirements. */
@RunWith(RobolectricTestRunner.class)
public class HolidayPeriodFragmentTest {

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
    public void answeringAPeriodPostsItsCareRequirements() {
        HolidayPeriodFragment fragment = HolidayPeriodFragment.newInstance();
        // The host activity is kept so the intent the fragment starts can be read from it.
        AppCompatActivity host = Screens.host(fragment);
        RecyclerView history = fragment.getView().findViewById(R.id.dual_header_history_container);
        idleUntil(() -> history.getAdapter().getItemCount() > 0);
        // Only HolidayPeriod items may be in the history here, or the cast fails. The first one
        // must still be unanswered.
        HolidayPeriod open = (HolidayPeriod) Screens.items(history).get(0);
        assertEquals("Efterårsferie", open.Name);
        assertFalse(open.IsComplete);

        // Position 0 is the period just checked. The view argument is null because the handler is
        // called directly.
        fragment.itemClicked(null, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Built from the started intent so the activity gets the extras the fragment put on it.
        HolidayPeriodActivity activity = Robolectric.buildActivity(HolidayPeriodActivity.class, started).setup().get();
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        idleUntil(activity::isFinishing);

        // The separately built activity never returns a result to the fragment, so
        // onActivityResult is called directly with RESULT_OK.
        fragment.onActivityResult(1, AppCompatActivity.RESULT_OK, null);
        // the answered child's period (each child's list comes in its own answer, in either order)
        idleUntil(() -> answered(history, open.relavantFor) != null);
        HolidayPeriod answered = answered(history, open.relavantFor);
        assertTrue(answered.careRequirements.size() > 0);
        assertEquals(CareRequirements.PeriodType.Require, answered.careRequirements.get(0).holidayType);
    }

    private static HolidayPeriod answered(RecyclerView history, int child) {
        // Casts every item to HolidayPeriod and picks the first complete one for the given child
        // id. Returns null while none is complete.
        return (HolidayPeriod) Screens.items(history).stream()
                .filter(i -> ((HolidayPeriod) i).relavantFor == child && ((HolidayPeriod) i).IsComplete).findFirst().orElse(null);
    }
}
