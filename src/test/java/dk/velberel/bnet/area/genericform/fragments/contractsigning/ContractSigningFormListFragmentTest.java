package dk.velberel.bnet.area.genericform.fragments.contractsigning;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;

/** Contract signing from the drawer: Emil's contracts are listed under their state, and one opens as its form. */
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

    @Test
    public void thePendingContractIsListedAndOpens() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contract_signing));
        AppSession.settle();
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(Views.click(root, "Emil"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof ContractSigningFormListFragment);
        String shown = Screens.texts(root);
        assertTrue(shown, shown.contains(activity.getString(R.string.generic_form_contract_list_state_pending) + "\n"));
        assertTrue(shown, shown.contains("Pladsaftale\n"));

        assertTrue(Views.click(root, "Pladsaftale"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        assertTrue(Screens.texts(root).contains("Læs aftalen"));
    }
}
