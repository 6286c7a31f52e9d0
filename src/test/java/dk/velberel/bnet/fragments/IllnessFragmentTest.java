/*
 * Reports a sick day for child 2001 through IllnessActivity, with a comment and the Fever symptom.
 * It then hosts a fresh IllnessFragment and waits until the history holds a matching Illness. The
 * fragment is created only after the activity is finishing, so the report has to come back through
 * the fragment's own history.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;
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
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.models.Illness;

/** Illness: IllnessActivity reports a sick day, IllnessFragment's history lists it. */
@RunWith(RobolectricTestRunner.class)
public class IllnessFragmentTest {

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
    public void aReportedSickDayIsListedInTheHistory() {
        // The userid extra selects the child, and the assertions below expect 2001 back.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), IllnessActivity.class).putExtra("userid", 2001);
        IllnessActivity activity = Robolectric.buildActivity(IllnessActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.menu_illness_comments)).setText("Feber i nat");
        Spinner symptoms = activity.findViewById(R.id.menu_illness_symptoms);
        // Selects the position whose item equals Fever. If none does, the selection stays as it
        // was; if several do, the last one wins.
        for (int i = 0; i < symptoms.getCount(); i++) {
            if ("Fever".equals(symptoms.getItemAtPosition(i))) symptoms.setSelection(i);
        }
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        // The fragment is built only after this point, so its history is loaded after the accept
        // has been handled.
        idleUntil(activity::isFinishing);

        IllnessFragment fragment = IllnessFragment.newInstance();
        Screens.host(fragment);
        RecyclerView history = fragment.getView().findViewById(R.id.dual_header_history_container);
        idleUntil(() -> listed(history) != null);
        // Checks two fields: the child id from the intent and the cause from the spinner.
        assertEquals(2001, listed(history).UserId);
        assertEquals("Fever", listed(history).Cause);
    }

    private static Illness listed(RecyclerView history) {
        // Matches on the comment text and skips items that are not Illness. Returns null until the
        // report is listed.
        return (Illness) Screens.items(history).stream().filter(i -> i instanceof Illness && "Feber i nat".equals(((Illness) i).Comment)).findFirst().orElse(null);
    }
}
