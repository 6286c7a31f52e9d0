package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;

/** The gallery as the drawer opens it: pick a child, the grid shows that child's media from the server; a photo opens the photo screen. */
@RunWith(RobolectricTestRunner.class)
public class NewGalleryFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        // A new image loader, as a new app process has: Robolectric keeps the app's statics from test to test but drops
        // what they left posted on the main looper, after which Volley's ImageLoader hands on no more images.
        VolleySingleton.getInstance().getRequestQueue().stop();
        // Clearing the private static field through reflection makes the next getInstance() build
        // a new singleton. This runs before the session starts, so the test begins without the
        // previous test's loader.
        Field instance = VolleySingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        session = AppSession.start();
    }

    @After
    public void logout() {
        session.stop();
    }

    @Test
    public void pickingAChildListsItsMediaWhoseTileLoadsAndOpensThePhotoScreen() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_gallery);
        assertTrue(Views.click(activity.getWindow().getDecorView(), "Emil"));
        AppSession.settle();

        assertTrue(activity.getCurrentFragment() instanceof NewGalleryFragment);
        GridView grid = activity.findViewById(R.id.gallery_fragment_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("udflugt1.png", ((MediaItem) grid.getAdapter().getItem(0)).FileName);
        assertEquals("Fastelavn", ((MediaItem) grid.getAdapter().getItem(1)).description);
        ImageView tile = grid.getChildAt(0).findViewById(R.id.video_picture_image_view_picture);
        // Each poll of loaded moves the main looper on, so this wait ends once the tile's bitmap
        // arrives.
        AppSession.idleUntil(() -> loaded(tile));
        // the colour of Emil's first picture, as far as the loader's RGB_565 keeps it
        assertEquals(0xff4a90d9 & 0xfff8fcf8, ((BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(0, 0) & 0xfff8fcf8);

        // Position and id 0 are the first tile, the picture whose colour was just checked.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // getNextStartedActivity takes the intent off the shadow's queue, so it is read only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiniGalleryActivity.class.getName(), next.getComponent().getClassName());
        MiniGalleryActivity gallery = Robolectric.buildActivity(MiniGalleryActivity.class, next).setup().get();
        ImageView photo = gallery.findViewById(R.id.image_view_with_loading_zoomable);
        AppSession.idleUntil(() -> loaded(photo));
    }

    private static boolean loaded(ImageView view) {
        // Without idling the looper here, the loader's delayed answer would never be delivered and
        // the wait could not end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the image loader hands on its answers after 100 ms
        // Any other drawable, or a BitmapDrawable without a bitmap, counts as not loaded yet.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }
}
