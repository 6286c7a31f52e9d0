/*
 * Checks the relay log list opened from the drawer. open builds a new main activity each time,
 * selects the relay log entry, and waits until the fragment's view shows both named logs. consent
 * climbs from a log's name to the row that holds its consent box. The test reads both boxes, ticks
 * the unchecked one, then opens a second, new activity to see that the ticked state was kept
 * beyond the first screen.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;

/** Relay logs as the drawer opens them: each child's logs with its consent, and a changed consent is kept. */
@RunWith(RobolectricTestRunner.class)
public class RelaylogFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Each call builds a new activity, so a second call reads state anew rather than reusing the
     * first screen's views.
     */
    private static View open() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_relaylogs));
        // Waits first for the fragment and its view to exist, then for both log names, so the
        // returned view already shows both rows.
        idleUntil(() -> activity.getCurrentFragment() instanceof RelaylogFragment && activity.getCurrentFragment().getView() != null);
        View view = activity.getCurrentFragment().getView();
        idleUntil(() -> AppSession.texts(view).contains("Overlevering til skolen") && AppSession.texts(view).contains("Overlevering til børnehaven"));
        return view;
    }

    /** The consent box on the row of the relay log named so. */
    private static CheckBox consent(View screen, String name) {
        View row = Views.find(screen, name);
        while (row.findViewById(R.id.history_relaylog_consent) == null) row = (View) row.getParent();
        return row.findViewById(R.id.history_relaylog_consent);
    }

    @Test
    public void listsTheLogsAndKeepsAGivenConsent() {
        View screen = open();
        assertFalse(consent(screen, "Overlevering til skolen").isChecked());
        assertTrue(consent(screen, "Overlevering til børnehaven").isChecked());

        consent(screen, "Overlevering til skolen").performClick();
        AppSession.settle();

        // A fresh open must show the box ticked, so the click was saved and not just drawn.
        assertTrue(consent(open(), "Overlevering til skolen").isChecked());
    }
}
