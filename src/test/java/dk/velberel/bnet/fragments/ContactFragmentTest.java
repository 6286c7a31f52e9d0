/*
 * Opens the contact list through the drawer, picks a child when a picker comes first, and checks
 * that three parent names appear among the list's texts.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;

/** The contact list as the drawer opens it for a picked child: the parents of the institution's children. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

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
    public void listsTheInstitutionsContacts() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_address_list);
        // A child is clicked only when the drawer shows a child picker, and the click must find a
        // view with that label.
        if (!(activity.getCurrentFragment() instanceof ContactFragment)) {
            assertTrue(Views.click(activity.getCurrentFragment().getView(), "Emil"));
        }
        idleUntil(() -> activity.getCurrentFragment() instanceof ContactFragment && activity.getCurrentFragment().getView() != null);
        View list = activity.getCurrentFragment().getView().findViewById(R.id.dual_header_history_container);
        // Waits on the first name only; the other two are then expected without further waiting.
        idleUntil(() -> shown(list).contains("Anne Jensen"));
        // The joined text is the assertion message, so a failure shows what the list held.
        assertTrue(shown(list), shown(list).contains("Peter Nielsen"));
        assertTrue(shown(list), shown(list).contains("Sara Larsen"));
    }

    /**
     * Joins all texts with newlines, so contains matches a name inside a longer text as well as a
     * whole one.
     */
    private static String shown(View list) {
        return String.join("\n", AppSession.texts(list));
    }
}
