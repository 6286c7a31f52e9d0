/*
 * Checks the index card reached from the drawer. open may land on a child picker first, in which
 * case it taps the child's name. It then waits until the card fragment has a view showing a known
 * answer text. The test checks that section and question texts load, edits the doctor answer,
 * accepts, and opens the card again to find the new text.
 */
package dk.velberel.bnet.fragments.indexcard;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;

/** The index card as the drawer opens it for a picked child: its questions and answers, and a saved answer is kept. */
@RunWith(RobolectricTestRunner.class)
public class DynamicIndexCardFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    private static View open() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_indexcard);
        // When the drawer does not show the card directly, the current screen is taken as a picker
        // and the child is chosen by name.
        if (!(activity.getCurrentFragment() instanceof DynamicIndexCardFragment)) {
            assertTrue(Views.click(activity.getCurrentFragment().getView(), "Emil"));
        }
        idleUntil(() -> activity.getCurrentFragment() instanceof DynamicIndexCardFragment && activity.getCurrentFragment().getView() != null);
        View view = activity.getCurrentFragment().getView();
        // Waiting on one answer text marks the card as loaded before anything is read.
        idleUntil(() -> AppSession.texts(view).contains("Egen læge"));
        return view;
    }

    @Test
    public void loadsTheCardAndKeepsASavedAnswer() {
        View screen = open();
        assertTrue(AppSession.texts(screen).containsAll(java.util.List.of("Tilladelser", "Må barnet køre med bus på ture?", "Læge")));
        // The answer field is found by its current text, so it must match the seeded value
        // exactly.
        TextView doctor = Views.find(screen, "Lægehuset Østerbro");
        assertNotNull(doctor);
        doctor.setText("Lægerne i Valby");
        screen.findViewById(R.id.top_bar_action_accept).performClick();
        AppSession.settle();

        // A second open loads the card anew, so finding the new text shows the save was kept.
        assertNotNull(Views.find(open(), "Lægerne i Valby"));
    }
}
