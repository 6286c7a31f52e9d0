/*
 * Sends a termination for Emil. The test opens the drawer entry, selects Emil and adds a form,
 * then picks the reason Flytning. It sets Sidste dag through the date dialog to the first of the
 * month two months ahead. Finally it saves and expects the TerminationListFragment list to hold
 * one row.
 */
package dk.velberel.bnet.area.termination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;

/** Termination contracts from the drawer: a termination with a reason and a last day is sent and then in the child's list. */
@RunWith(RobolectricTestRunner.class)
public class TerminationListFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void logout() {
        session.stop();
    }

    @Test
    public void aSentTerminationIsListed() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_termination_contract);
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(Views.click(root, "Emil"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof TerminationListFragment);

        assertTrue(Views.click(root, "Add"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        Screens.pick(activity, "Årsag", "Flytning");
        assertTrue(Views.click(root, "Sidste dag"));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar last = Calendar.getInstance();
        // The months are added before the day is set, so from the 31st of December Calendar clamps
        // to the end of February of the next year, and then day 1 is used.
        last.add(Calendar.MONTH, 2);
        // Calendar.MONTH is zero-based, which is also the form updateDate takes, so the value is
        // passed through unchanged.
        date.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        // Pressing the positive button is what delivers the chosen date to the dialog's listener;
        // updateDate alone only moves the picker.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle();
        // If Views.click returns false, the failure message lists the shown texts of the form.
        assertTrue(Screens.texts(root), Views.click(root, "Save"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof TerminationListFragment);
        RecyclerView list = activity.findViewById(R.id.recycleview_fragment_generic_fragment);
        // Exactly one row is expected after the send.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
