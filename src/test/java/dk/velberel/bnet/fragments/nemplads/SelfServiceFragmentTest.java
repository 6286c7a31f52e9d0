package dk.velberel.bnet.fragments.nemplads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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

/** Nemplads self service from the drawer, against the server stand-in's municipality. */
@RunWith(RobolectricTestRunner.class)
public class SelfServiceFragmentTest {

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
    public void showsTheProposalAndActionsThenSearchFindsOffers() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_nemplads_self_service));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof SelfServiceFragment);
        assertNotNull(Views.find(activity.findViewById(R.id.drawer_layout), "The municipality offers a place at Vuggestuen Mælkebøtten"));
        assertNotNull(Views.find(activity.findViewById(R.id.drawer_layout), "A place at Vuggestuen Mælkebøtten is offered."));

        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), "Find an institution for Ida"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);
        activity.findViewById(R.id.swFavorsInstitution).performClick();
        activity.findViewById(R.id.btnSearch).performClick();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof SearchResultFragment);
        ListView offers = activity.findViewById(R.id.lvOffers);
        assertEquals(2, offers.getAdapter().getCount());
        assertNotNull(Views.find(offers, "Vuggestuen Mælkebøtten"));
        assertNotNull(Views.find(offers, "Børnehuset Solsikken"));
    }
}
