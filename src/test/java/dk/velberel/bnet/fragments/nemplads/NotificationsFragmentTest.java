/*
 * Drives the nemplads notifications screen in Robolectric. It opens the list from the drawer and
 * checks that it shows no institution row. It then creates a notification through
 * CreateNotificationFragment and checks that the list now shows the chosen institution. Each test
 * starts its own AppSession in login and stops it in logout.
 */
package dk.velberel.bnet.fragments.nemplads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;

/** Nemplads notifications: none at first; one created for an institution is listed when the list shows again. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    /**
     * Held so that logout stops the same session that login started.
     */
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
    public void aCreatedNotificationIsListed() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_nemplads_notification);
        assertTrue(activity.getCurrentFragment() instanceof NotificationsFragment);
        View root = activity.findViewById(R.id.drawer_layout);
        // Before any notification exists there is no tvNotificationInstitution view, so the lookup
        // returns null.
        assertNull(root.findViewById(R.id.tvNotificationInstitution));

        activity.findViewById(R.id.tvCreateNotification).performClick();
        // Lets the click's fragment change take effect before getCurrentFragment is read and cast.
        AppSession.settle();
        CreateNotificationFragment create = (CreateNotificationFragment) activity.getCurrentFragment();
        Calendar start = Calendar.getInstance();
        // The date is forty days from today, and Calendar rolls the month and year as needed: 25
        // December plus 40 days gives 3 February of the next year.
        start.add(Calendar.DAY_OF_MONTH, 40);
        // Calls the date listener directly with a null picker. Calendar.MONTH is zero-based, like
        // a date picker's month argument, so it passes through unchanged.
        create.onDateSet(null, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        AppSession.settle();
        // Setting the date fills currentInstitutions, and the first entry is the one picked and
        // later compared with the listed name.
        assertNotNull(create.currentInstitutions);
        create.onDayCareSelected(create.currentInstitutions.get(0));
        activity.findViewById(R.id.btnCreateNotification).performClick();
        AppSession.settle();
        assertEquals(activity.getString(R.string.notification_create_created), ShadowToast.getTextOfLatestToast());

        // back on the list (CreateNotificationFragment pops itself off the back stack)
        android.widget.TextView listed = activity.findViewById(R.id.tvNotificationInstitution);
        // The list row must carry the name of the institution picked in the form.
        assertEquals(create.currentInstitutions.get(0).getName(), listed.getText().toString());
    }
}
