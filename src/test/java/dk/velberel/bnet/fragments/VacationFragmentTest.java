/*
 * Checks that days off reported through the vacation screen appear in the vacation history. The
 * test starts the report screen for user 2002 directly by intent, fills the comment and accepts.
 * It then hosts a new list fragment and waits until an entry with that comment appears, and checks
 * that it belongs to the same user.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.models.Vacation;

/** Vacation: VacationActivity reports days off, VacationFragment lists them. */
@RunWith(RobolectricTestRunner.class)
public class VacationFragmentTest {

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
    public void reportedDaysOffAreListedInTheHistory() {
        // The user id is passed as the userid extra; the final check expects the same 2002 back on
        // the listed entry.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VacationActivity.class).putExtra("userid", 2002);
        VacationActivity activity = Robolectric.buildActivity(VacationActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.menu_vacation_comments)).setText("Bedsteforældre i Aarhus");
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        // Waiting for the report screen to finish keeps the list from being built before accepting
        // has completed.
        idleUntil(activity::isFinishing);

        VacationFragment fragment = VacationFragment.newInstance();
        // Hosting attaches the fragment to an activity so it has a view to search.
        Screens.host(fragment);
        RecyclerView history = fragment.getView().findViewById(R.id.dual_header_history_container);
        idleUntil(() -> listed(history) != null);
        assertEquals(2002, listed(history).UserId);
    }

    /**
     * Finds the first listed Vacation whose comment is the typed one, skipping items of other
     * types; returns null until such an entry is listed, which the caller waits out.
     */
    private static Vacation listed(RecyclerView history) {
        return (Vacation) Screens.items(history).stream().filter(i -> i instanceof Vacation && "Bedsteforældre i Aarhus".equals(((Vacation) i).Comment)).findFirst().orElse(null);
    }
}
