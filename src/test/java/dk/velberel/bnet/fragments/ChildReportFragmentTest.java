package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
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
import dk.velberel.bnet.activities.BNetActivity;

/** Child reports as the drawer opens them: the reports of the user's children are listed. */
@RunWith(RobolectricTestRunner.class)
public class ChildReportFragmentTest {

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
    public void listsTheChildrensReports() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_child_report));
        idleUntil(() -> activity.getCurrentFragment() instanceof ChildReportFragment && activity.getCurrentFragment().getView() != null);
        View list = activity.getCurrentFragment().getView().findViewById(R.id.dual_header_history_container);
        idleUntil(() -> AppSession.texts(list).contains("Statusrapport for Emil"));
        assertTrue(AppSession.texts(list).contains("Statusrapport.pdf"));
    }
}
