/*
 * Opens the basis for invoicing from the drawer for the child Emil. One test checks the month's
 * loaded contract; the other stops the server and checks the error handling. openForEmil clicks
 * Emil only when the drawer does not land directly on the invoicing fragment, then waits until
 * that fragment and its view exist. The failure test covers both the first load and a
 * previous-month load, each ending its progress and showing the general error toast.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;

/** The basis for invoicing as the drawer opens it for a picked child: the month's overview of the child's contract, or an error. */
@RunWith(RobolectricTestRunner.class)
public class BasisForInvoicingFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    private static View openForEmil() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_basis_invoice);
        // When the current fragment is not the invoicing one, a screen listing the children is
        // shown first and Emil is picked in it.
        if (!(activity.getCurrentFragment() instanceof BasisForInvoicingFragment)) {
            assertTrue(Views.click(activity.getCurrentFragment().getView(), "Emil"));
        }
        idleUntil(() -> activity.getCurrentFragment() instanceof BasisForInvoicingFragment && activity.getCurrentFragment().getView() != null);
        return activity.getCurrentFragment().getView();
    }

    @Test
    public void loadsTheMonthForThePickedChild() {
        View screen = openForEmil();
        TextView product = screen.findViewById(R.id.fragment_basisforinvoicing_productname);
        // The product name is set only after the month loads, so the test polls for non-empty text
        // before comparing.
        idleUntil(() -> product.getText().length() > 0);
        assertEquals("Børnehave fuldtid (45 timer)", product.getText().toString());
        assertFalse(((TextView) screen.findViewById(R.id.fragment_basisforinvoicing_totalovertime_text_sum)).getText().toString().isEmpty());
    }

    @Test
    public void aMonthThatFailsToLoadEndsItsProgressWithAnError() {
        // The server is stopped before the screen opens, so the month's first load already fails.
        session.server.stop();
        View screen = openForEmil();
        AppSession.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_basisforinvoicing_progress).getVisibility());
        assertEquals(screen.getContext().getString(R.string.general_error), ShadowToast.getTextOfLatestToast());

        // Resetting the toast log makes the next check prove that the previous-month load showed
        // its own error.
        ShadowToast.reset();
        screen.findViewById(R.id.fragment_basisforinvoicing_previous_month_arrow).performClick();
        AppSession.settle();
        // After the failed previous-month load, the data area is gone and the empty view is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_basisforinvoicing_load_data).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_basisforinvoicing_empty).getVisibility());
        assertEquals(screen.getContext().getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }
}
