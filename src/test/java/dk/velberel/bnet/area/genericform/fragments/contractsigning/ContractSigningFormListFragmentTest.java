/*
 * Follows a contract from list to signature. openEmilsContracts opens contract signing from the
 * drawer and picks Emil. The test checks that Pladsaftale is listed under the pending state label,
 * then opens it as a GenericFormFragment, reads and agrees to it, and chooses the first option of
 * the dialog that follows. In DigitalSignatureFragment it draws a stroke on the signature pad,
 * accepts and confirms. Back on the list, it expects the contract under the sent label and no
 * pending label anywhere.
 */
package dk.velberel.bnet.area.genericform.fragments.contractsigning;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignatureFragment;

/** Contract signing from the drawer: Emil's contracts are listed under their state, one opens as its form and is signed with a drawn signature. */
@RunWith(RobolectricTestRunner.class)
public class ContractSigningFormListFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void logout() {
        session.stop();
    }

    /** Contract signing from the drawer, Emil chosen: his contracts. */
    private static BNetActivity openEmilsContracts() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_contract_signing);
        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), "Emil"));
        AppSession.settle();
        return activity;
    }

    @Test
    public void thePendingContractIsListedAndSignedWithADrawnSignature() {
        BNetActivity activity = openEmilsContracts();
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(activity.getCurrentFragment() instanceof ContractSigningFormListFragment);
        String listed = Screens.texts(root);
        // The search text puts the title on the line right after the pending label and ends it
        // with a newline, so a title found under another label does not match; the full text is
        // the failure message.
        assertTrue(listed, listed.contains(activity.getString(R.string.generic_form_contract_list_state_pending) + "\nPladsaftale\n"));
        assertTrue(Views.click(root, "Pladsaftale"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        assertTrue(Views.click(root, "Læs aftalen"));
        AppSession.settle();
        // performClick returns true only when the button has a click listener, so this also checks
        // that agreeing is wired up.
        assertTrue(activity.findViewById(R.id.buttonAgree).performClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // sign digitally
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof DigitalSignatureFragment);
        View pad = activity.findViewById(R.id.signature_pad);
        // One base time is used for down, moves and up, and each event's own time advances by 20
        // ms so the pad receives an ordered gesture.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Eight moves, 20 ms apart, each 15 px right and 8 px down, run from (35,28) to (140,84);
        // the up event at 200 ms ends on the last move's point.
        for (int i = 1; i <= 8; i++) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 140, 84, 0));
        assertTrue(activity.findViewById(R.id.buttonAccept).performClick());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle();

        // Back on the list, which the stand-in now gives as sent
        assertTrue(activity.getCurrentFragment() instanceof ContractSigningFormListFragment);
        String shown = Screens.texts(root);
        assertTrue(shown, shown.contains(activity.getString(R.string.generic_form_contract_list_state_sent) + "\nPladsaftale\n"));
        // No pending label may remain anywhere in the shown texts.
        assertFalse(shown, shown.contains(activity.getString(R.string.generic_form_contract_list_state_pending)));
    }
}
