/*
 * Checks the portfolio list reached from the drawer. After a child is chosen by name,
 * PortfolioListFragment must show exactly one portfolio, and its title must appear in the screen
 * text. The session is started in login and stopped in logout.
 */
package dk.velberel.bnet.fragments.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;

/** Portfolio from the drawer: the chosen child's portfolios are listed (Emil has one, Sofie none). */
@RunWith(RobolectricTestRunner.class)
public class PortfolioListFragmentTest {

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
    public void listsTheChildsPortfolios() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_portfolio);
        View root = activity.findViewById(R.id.drawer_layout);
        // The drawer item first asks which child, and clicking a name opens that child's list.
        assertTrue(Views.click(root, "Emil"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof PortfolioListFragment);
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recycleview_fragment_generic_fragment);
        // Counts adapter items, not laid-out rows.
        assertEquals(1, list.getAdapter().getItemCount());
        // The screen text doubles as the failure message, so a failed check prints what was shown.
        // The trailing newline requires the title to end its line.
        assertTrue(Screens.texts(root), Screens.texts(root).contains("Portfolio forår\n"));
    }
}
