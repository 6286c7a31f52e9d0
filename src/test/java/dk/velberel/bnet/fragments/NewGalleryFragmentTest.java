package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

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
import dk.velberel.bnet.feed.model.MediaItem;

/** The gallery as the drawer opens it: pick a child, the grid shows that child's media from the server. */
@RunWith(RobolectricTestRunner.class)
public class NewGalleryFragmentTest {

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
    public void pickingAChildListsItsMedia() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gallery));
        AppSession.settle();
        assertTrue(Views.click(activity.getWindow().getDecorView(), "Emil"));
        AppSession.settle();

        assertTrue(activity.getCurrentFragment() instanceof NewGalleryFragment);
        GridView grid = activity.findViewById(R.id.gallery_fragment_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("udflugt1.png", ((MediaItem) grid.getAdapter().getItem(0)).FileName);
        assertEquals("Fastelavn", ((MediaItem) grid.getAdapter().getItem(1)).description);
    }
}
