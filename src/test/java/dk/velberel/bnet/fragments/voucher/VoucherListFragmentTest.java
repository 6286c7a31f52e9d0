package dk.velberel.bnet.fragments.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;

/** Vouchers (a generic form) from the drawer: the child's list loads, a new form opens, and once saved it is in the list. */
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
    public void aSubmittedVoucherIsInTheNextList() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_voucher));
        AppSession.settle();
        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), "Emil"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof VoucherListFragment);

        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), "Add"));
        AppSession.settle();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(types.getListView().getChildAt(0), 0, 0);
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        ((EditText) activity.findViewById(R.id.edittext_form_input)).setText("Sofie Hansen");
        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), "Save"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof VoucherListFragment);
        RecyclerView list = activity.findViewById(R.id.recycleview_fragment_generic_fragment);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
