/*
 * Walks the voucher screen end to end under Robolectric, with an AppSession started before each
 * test and stopped after it. The drawer opens the voucher list and a child's row is clicked. Then,
 * for each of the two types the Add dialog offers, a form is filled in, dated when it has a date
 * field, and saved. After every save the list must be shown again, one row longer, with the type's
 * title among its texts. AppSession.settle follows each step that changes the screen, before
 * anything on it is checked.
 */
package dk.velberel.bnet.fragments.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.HashMap;
import java.util.Map;

/** Vouchers (a generic form) from the drawer: a voucher of each type the Add dialog offers is filled in, saved, and then in the child's list. */
@RunWith(RobolectricTestRunner.class)
public class VoucherListFragmentTest {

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
    public void aSubmittedVoucherOfEachTypeIsInTheNextList() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_voucher);
        View root = activity.findViewById(R.id.drawer_layout);
        // Each Views.click result is asserted, so a text that isn't on screen stops the test at
        // the step that needed it.
        assertTrue(Views.click(root, "Emil"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof VoucherListFragment);

        // each type's name in the dialog: the stand-in's title of it, and what its first field gets
        Map<String, String[]> offered = new HashMap<>();
        offered.put("Free place subsidy", new String[]{"Fripladstilskud ", "310000"});
        offered.put("Sibling subsidy", new String[]{"Søskendetilskud ", "Sofie Hansen"});
        // Rows are taken by position but matched by name. Removing the name from the map makes a
        // repeated or unknown name yield null and fail the assertNotNull, so each type is covered
        // exactly once.
        for (int row = 0; row < 2; row++) {
            assertTrue(Views.click(root, "Add"));
            AppSession.settle();
            AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(2, types.getListView().getCount());
            String name = (String) types.getListView().getItemAtPosition(row);
            String[] type = offered.remove(name);
            assertNotNull(name, type);
            types.getListView().performItemClick(types.getListView().getChildAt(row), row, row);
            AppSession.settle();
            assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
            ((EditText) activity.findViewById(R.id.edittext_form_input)).setText(type[1]);
            // Only forms with a Fra dato field open the date picker, and its positive button
            // accepts the date it shows.
            if (Views.click(root, "Fra dato")) {
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppSession.settle();
            }
            assertTrue(Views.click(root, "Save"));
            AppSession.settle();
            assertTrue(activity.getCurrentFragment() instanceof VoucherListFragment);
            RecyclerView list = activity.findViewById(R.id.recycleview_fragment_generic_fragment);
            // One row per saved voucher: 1 after the first round, 2 after the second.
            assertEquals(row + 1, list.getAdapter().getItemCount());
            assertNotNull(Screens.texts(list), Views.find(list, type[0]));
        }
    }
}
