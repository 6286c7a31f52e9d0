/*
 * Drives BNetActivity under Robolectric, with a session started before each test and stopped after
 * it. Most tests build the activity through open() and read the navigation menu through drawer().
 * The tests check the first fragment and which drawer items are visible, the unread badges, and
 * the quick actions. quickAction follows whichever a click produces: a started activity or a
 * fragment switch. The last two tests check that recreating the activity falls back to the feed,
 * and that logging out brings back a LoginActivity kept stopped underneath.
 */
package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.fragments.DailyMessageFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.VacationFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;

/** The main screen after login: the drawer, its badges, the quick-action menu and logging out. */
@RunWith(RobolectricTestRunner.class)
public class BNetActivityTest {

    /**
     * Assigned in login and stopped in stop, so every test runs against its own session.
     */
    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Builds and fully sets up a new BNetActivity, then settles before returning so callers assert
     * on loaded content; each call gives a separate instance.
     */
    private static BNetActivity open() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        return activity;
    }

    /**
     * The drawer's menu, from which item visibility and item action views are read.
     */
    private static Menu drawer(BNetActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void opensOnTheFeedWithTheDrawerItemsTheConfigurationGives() {
        BNetActivity activity = open();
        assertTrue(activity.getCurrentFragment() instanceof FeedFragment);
        Menu menu = drawer(activity);
        assertTrue(menu.findItem(R.id.nav_feed).isVisible());
        assertTrue(menu.findItem(R.id.nav_gallery).isVisible());
        assertTrue(menu.findItem(R.id.nav_contact_info).isVisible());
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        // The first activity is finished before the setting changes, because the second check
        // reads the drawer of a newly opened activity.
        activity.finish();

        // The configuration turns "my contact info" off: its item goes
        Profile.getInstance().appConfigurationSettings.put("has_nav_contact_info_generic", "false");
        // The changed settings map is applied before the next open(), so the new activity's drawer
        // is built with "has_nav_contact_info_generic" set to "false".
        ConfigUtils.handleConfigParametersFromDisctionary(Profile.getInstance().appConfigurationSettings, activity);
        assertFalse(drawer(open()).findItem(R.id.nav_contact_info).isVisible());
    }

    @Test
    public void drawerBadgesShowTheUnreadCounts() {
        Menu menu = drawer(open());
        // Each badge is the messages_badge TextView inside the item's action view; both are
        // expected to show one unread.
        TextView inbox = menu.findItem(R.id.nav_inbox).getActionView().findViewById(R.id.messages_badge);
        TextView contactBook = menu.findItem(R.id.nav_contact_book).getActionView().findViewById(R.id.messages_badge);
        assertEquals("1", inbox.getText().toString());
        assertEquals("1", contactBook.getText().toString());
    }

    /** Clicks a quick action; the screen it opens (an activity, built and shown, or the fragment switched to). */
    private static Object quickAction(BNetActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        AppSession.settle();
        // A null intent means the click started no activity, so the quick action switched
        // fragments inside the main screen and that fragment's class is returned.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return activity.getCurrentFragment().getClass();
        }
        // The started activity is built from its intent's component class name and the intent
        // itself, and must not be finishing right after setup.
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        AppSession.settle();
        assertFalse(screen.isFinishing());
        return screen.getClass();
    }

    @Test
    public void quickActionsOpenTheirScreens() throws Exception {
        BNetActivity activity = open();
        // All three clicks go to the same main activity, one after another.
        assertEquals(IllnessActivity.class, quickAction(activity, R.id.bnet_header_fab_sickness));
        // The seeded children have messages and a vacation ahead: their lists show
        assertEquals(DailyMessageFragment.class, quickAction(activity, R.id.bnet_header_fab_dailymessage));
        assertEquals(VacationFragment.class, quickAction(activity, R.id.bnet_header_fab_vacation));
    }

    @Test
    public void turningTheScreenGoesBackToTheFeed() {
        // A child's user administration, and a form with its picker open
        ActivityController<BNetActivity> main = Robolectric.buildActivity(BNetActivity.class).setup();
        AppSession.settle();
        assertTrue(main.get().onNavigationItemSelected(drawer(main.get()).findItem(R.id.nav_user_access_role_management)));
        AppSession.settle();
        assertTrue(Views.click(main.get().findViewById(R.id.drawer_layout), "Sofie"));
        AppSession.settle();
        // recreate simulates turning the screen; afterwards the current fragment is expected to be
        // the feed again, not the user administration screen.
        main.recreate();
        AppSession.settle();
        assertTrue(main.get().getCurrentFragment() instanceof FeedFragment);

        main.get().onNavigationItemSelected(drawer(main.get()).findItem(R.id.nav_vaccination_documentation));
        AppSession.settle();
        // Each step is clicked by its visible text, and the step text is the assertion message, so
        // a failure names the click that missed.
        for (String step : new String[] {"Emil", "Add", "Vaccine"}) {
            assertTrue(step, Views.click(main.get().findViewById(R.id.drawer_layout), step));
            AppSession.settle();
        }
        main.recreate();
        AppSession.settle();
        // The feed must be the only fragment in the manager, so nothing from the open form is
        // restored next to it.
        assertEquals(List.of(main.get().getCurrentFragment()), main.get().getSupportFragmentManager().getFragments());
        assertTrue(main.get().getCurrentFragment() instanceof FeedFragment);
    }

    @Test
    public void logoutInTheDrawerShowsTheLoginScreenAgain() {
        Context context = ApplicationProvider.getApplicationContext();
        // The login screen is built from the package's launch intent and set up before the main
        // screen opens, leaving it below.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        BNetActivity main = open();
        // Pausing and stopping the login screen puts it in the background while the main screen is
        // in front.
        login.pause().stop();
        // performIdentifierAction returns true only when the logout item's action was handled; the
        // main screen must then be finishing.
        assertTrue(drawer(main).performIdentifierAction(R.id.nav_logout, 0));
        assertTrue(main.isFinishing());
        // The login screen, left below the main screen, comes back
        login.restart().start().resume();
        // Restarting the stopped login screen must show its login button again.
        assertEquals(View.VISIBLE, login.get().findViewById(R.id.textview_login_login_button).getVisibility());
    }
}
