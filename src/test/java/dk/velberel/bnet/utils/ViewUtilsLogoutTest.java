/*
 * Starts an AppSession before the test and stops it after, opens BNetActivity through Robolectric,
 * calls ViewUtils.logUserOut on it and then checks the outcome. The checks are that the activity
 * is finishing, that the next started activity is LoginActivity, that the Volley token and the
 * Profile id are cleared, and that the server answers 401 for the user's own profile.
 */
package dk.velberel.bnet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.LoginActivity;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;

/** Logging out of the main screen: back to the login screen, the session gone. */
@RunWith(RobolectricTestRunner.class)
public class ViewUtilsLogoutTest {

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
    public void logoutGoesBackToLoginWithoutTheSession() {
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();

        ViewUtils.logUserOut(main);

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(VolleySingleton.getInstance().getToken());
        assertEquals(0, Profile.getInstance().id);
        // A new VolleyFeedHandles asks the server itself, so the check covers the next request
        // after logout and not only the app's local fields.
        assertEquals(401, AppSession.error(new VolleyFeedHandles(ApplicationProvider.getApplicationContext())::getMe));
        // The intent that logUserOut started is fed into a real LoginActivity, to show that the
        // login screen opens and stays open without a session.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(!login.isFinishing());
    }
}
