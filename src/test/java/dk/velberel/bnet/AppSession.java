package dk.velberel.bnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.stubserver.StubServer;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.PrefUtils;

/**
 * A logged-in session as the app has it after its login (NewLoginActivity.switchToMainActivity),
 * against the server stand-in started in-process: start() in @Before, stop() in @After.
 */
public final class AppSession {

    public static final String USER = "parent@bnet.test";
    public static final String PASSWORD = "bnet1234";

    public final StubServer server;

    private AppSession(StubServer server) {
        this.server = server;
    }

    /** Starts the stand-in, points the app at it and logs in; Profile.getInstance() is the seeded user. */
    public static AppSession start() throws Exception {
        // Port 0 is passed here; the address in use comes back from baseUrl().
        StubServer server = StubServer.start(0);
        // Set before login() makes any request, so its calls go to this server.
        System.setProperty("bnet.server.url", server.baseUrl());
        AppSession session = new AppSession(server);
        session.login();
        return session;
    }

    public void stop() {
        server.stop();
    }

    private void login() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        VolleyFeedHandles handles = new VolleyFeedHandles(context);
        // The first login of the user must answer 409. The challenge is then posted and answered
        // with the code the server holds for the user.
        assertEquals(409, AppSession.<String>error(l -> handles.postLogin(USER, PASSWORD, "", l)));
        await((NetworkListener<ActivationType> l) -> handles.postChallenge(USER, PASSWORD, false, l));
        assertNotNull(await((NetworkListener<String> l) -> handles.putChallenge(USER, PASSWORD, server.challengeCode(USER), l)));
        Profile me = await(handles::getMe);
        // As the login stores it: the profile, its configuration, the user name lists
        Profile.setSelf(me);
        if (me.appConfigurationSettings != null && !me.appConfigurationSettings.isEmpty()) {
            ConfigUtils.handleConfigParametersFromDisctionary(me.appConfigurationSettings, context);
        }
        // A one-element list under "loggedinUsernames", as the login keeps it.
        PrefUtils.saveSerializeable(context, "loggedinUsernames", new ArrayList<>(Collections.singletonList(USER)));
        PrefUtils.saveToPrefs(context, "last_authenticated_username", USER);
    }

    /** The main screen as the login opens it, with the drawer's item chosen and its screen's requests answered. */
    public static BNetActivity openFromDrawer(int item) {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        settle();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        settle();
        return activity;
    }

    /** Makes the call and runs the main looper (where Volley delivers) until it answers; the data. */
    public static <T> T await(Consumer<NetworkListener<T>> call) {
        // answer[0] gets the data or the error message. answer[1] stays null until the listener
        // fires, then holds TRUE on success or the status code on error, so success with null data
        // still ends the wait.
        Object[] answer = new Object[2];
        call.accept(listener(answer));
        idleUntil(() -> answer[1] != null);
        assertTrue("error " + answer[0], !(answer[1] instanceof Integer));
        @SuppressWarnings("unchecked") T data = (T) answer[0];
        return data;
    }

    /** Makes a call that must fail; its status code. */
    public static <T> int error(Consumer<NetworkListener<T>> call) {
        Object[] answer = new Object[2];
        call.accept(listener(answer));
        idleUntil(() -> answer[1] != null);
        assertTrue("no error", answer[1] instanceof Integer);
        return (Integer) answer[1];
    }

    private static <T> NetworkListener<T> listener(Object[] answer) {
        return new NetworkListener<T>() {
            @Override
            public void acceptResponse(T data) {
                answer[0] = data;
                answer[1] = Boolean.TRUE;
            }

            @Override
            public void onError(String message, int statusCode) {
                answer[0] = message;
                answer[1] = statusCode;
            }
        };
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is 15000 ms. Each round idles the main looper and sleeps 10 ms, so answers
        // posted from Volley's threads get delivered.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails with "timed out" when the deadline passes before the condition holds.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper for a while, so that requests made by screens get their answers. */
    public static void settle() {
        // Always runs the full 1500 ms, even when nothing is pending: about 75 rounds of 20 ms.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree. Empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
