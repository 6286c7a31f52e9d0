/*
 * Checks the payment details screen opened from the drawer. open builds a new main activity,
 * selects the payment entry, and waits until the fragment's view shows the account holder's name,
 * taken as the sign that the stored details have loaded. The test compares the institution, IBAN
 * and BIC fields with the seeded values and switches the agreement on. It then opens a fresh
 * screen to see the switch stay on and an approval time filled in.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;

/** SEPA payment details as the drawer opens them: the stored details load, and accepting the agreement is saved. */
@RunWith(RobolectricTestRunner.class)
public class SepaFragmentTest {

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
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sepa));
        // Waits for the fragment and its view, then for the holder's name, so the fields are
        // filled before they are read.
        idleUntil(() -> activity.getCurrentFragment() instanceof SepaFragment && activity.getCurrentFragment().getView() != null);
        View view = activity.getCurrentFragment().getView();
        idleUntil(() -> AppSession.texts(view).contains("Mette Hansen"));
        return view;
    }

    /**
     * Reads a field by id as plain text; the id must belong to a TextView or a subclass such as
     * EditText.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheDetailsAndSavesTheAcceptedAgreement() {
        View screen = open();
        assertEquals("Nordea", text(screen, R.id.edittext_sepa_credit_institution_name));
        assertEquals("DK5000400440116243", text(screen, R.id.edittext_sepa_IBAN));
        assertEquals("NDEADKKK", text(screen, R.id.edittext_sepa_BIC));
        CompoundButton agreement = screen.findViewById(R.id.switch_sepa_agreement);
        // Starts off, so a checked switch later shows a change.
        assertFalse(agreement.isChecked());

        agreement.performClick();
        AppSession.settle();

        // A second open builds a new activity, so the checked switch and the non-empty approval
        // time come from saved data and not from the first view.
        View again = open();
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_sepa_agreement)).isChecked());
        assertFalse(text(again, R.id.textview_sepa_aproval_time).isEmpty());
    }
}
