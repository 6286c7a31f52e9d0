package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.stubserver.StubServer;

/**
 * The first job end to end, through the app as it starts: the launcher activity's login screen,
 * against the server stand-in (stubs/server) on 127.0.0.1, with the seeded user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String USER = "parent@bnet.test";
    private static final String PASSWORD = "bnet1234";

    private StubServer server;
    /** The activities built, closed after each test as the system would: the login repository outlives them. */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The app reads the server address from this
        // property, so it must be set before any activity is built.
        server = StubServer.start(0);
        System.setProperty("bnet.server.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Activities close in reverse order of building, so the main screen closes before the
        // login screen that started it.
        for (int i = built.size() - 1; i >= 0; i--) {
            built.get(i).close();
        }
        server.stop();
    }

    /** Launches the activity the manifest marks MAIN/LAUNCHER. */
    private Activity launch() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The launcher class is read from the manifest rather than named, so the test follows
        // whatever activity is marked MAIN/LAUNCHER. If the package has no launch intent, this is
        // null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        built.add(controller);
        Activity activity = controller.get();
        // Idling runs the work posted during setup, such as the permission request, before the
        // started activities are drained below.
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen asks for the storage permission as it starts; the request stays unanswered here
        Intent started;
        // Every activity started so far must be the permission request; anything else fails here.
        // Draining them leaves the queue empty, so the next started activity read later is the one
        // login starts.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
        return activity;
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, or fails after 15 s. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15000 ms. Each round idles the looper, then sleeps 10 ms so Volley's
        // worker threads can finish and post their responses.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turns true on the last
        // round still passes. On a timeout, the message shows the latest toast and dialog the app
        // produced instead.
        assertTrue("timed out waiting for " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast()
                + ", latest dialog: " + describe(ShadowDialog.getLatestDialog()) + ")", condition.getAsBoolean());
    }

    private static String describe(Dialog dialog) {
        if (dialog == null) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        // Gives, for example, "AlertDialog showing [title, message, button texts]".
        return dialog.getClass().getSimpleName() + (dialog.isShowing() ? " showing " : " closed ") + texts;
    }

    /** Runs the main looper for a while, for what should not happen. */
    private static void settle(long millis) throws InterruptedException {
        // Unlike await, there is no condition: this always runs for the full time, giving a
        // request that must not be sent the chance to show up.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Types the credentials into the fields of the login screen's credentials view and clicks its login button. */
    private static void typeAndClickLogin(Activity login, String username, String password) {
        View credentials = login.findViewById(R.id.linearLayout_container_login_credentials);
        assertNotNull("no credentials view on the login screen", credentials);
        EditText usernameField = credentials.findViewById(R.id.edittext_credentials_username);
        EditText passwordField = credentials.findViewById(R.id.edittext_credentials_password);
        usernameField.setText(username);
        passwordField.setText(password);
        // performClick returns true only when a click listener is attached, so this also checks
        // that the button is wired.
        assertTrue(login.findViewById(R.id.textview_login_login_button).performClick());
    }

    private static Dialog showingDialogOtherThan(Dialog other) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, so an older dialog still showing underneath is not
        // found. Passing null accepts any showing dialog.
        return dialog != null && dialog != other && dialog.isShowing() ? dialog : null;
    }

    /**
     * Walks depth-first in child order. Visibility is not checked, so texts of hidden views are
     * collected too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void loginWithTwoFactorChallengeAndTermsReachesTheMainScreen() throws Exception {
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());

        // Credentials: postLogin answers 409 (new device), the app asks for a challenge and shows the code dialog
        typeAndClickLogin(login, USER, PASSWORD);
        await("the two-factor challenge dialog", () -> showingDialogOtherThan(null) != null);
        AlertDialog challenge = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText codeField = challenge.findViewById(R.id.input_dialog_edit_text);
        assertNotNull("no code field in the challenge dialog", codeField);
        // The code is read from the server's own record of the challenge, not from the app.
        String code = server.challengeCode(USER);
        assertNotNull("the server sent no challenge code", code);
        codeField.setText(code);
        assertTrue(challenge.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // Idling runs the dialog's dismissal before it is checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(challenge.isShowing());

        // putChallenge gives the token, then getMe and the device's instance guid; as the device reads
        // fingerprints (Robolectric's BiometricManager), the app first asks whether to log in with one: decline
        await("the fingerprint question or BNetActivity", () -> shadowOf(login).peekNextStartedActivity() != null
                || showingDialogOtherThan(challenge) != null);
        // If BNetActivity has not started yet, the showing dialog must be the fingerprint
        // question.
        if (shadowOf(login).peekNextStartedActivity() == null) {
            AlertDialog fingerprint = (AlertDialog) showingDialogOtherThan(challenge);
            assertEquals(String.format(login.getString(R.string.alert_dialog_save_fingerprint_login_data), USER),
                    shadowOf(fingerprint).getMessage().toString());
            assertTrue(fingerprint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
            shadowOf(Looper.getMainLooper()).idle();
        }
        await("BNetActivity to be started", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Unlike peek, this takes the intent off the queue.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BNetActivity.class.getName(), next.getComponent().getClassName());
        // Any toast here means login went through an error path.
        assertNull("login error: " + ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());
        assertEquals(1001, Profile.getInstance().id);

        // Robolectric records started activities without launching them, so the main screen is
        // built by hand from the recorded intent.
        ActivityController<BNetActivity> mainController = Robolectric.buildActivity(BNetActivity.class, next).setup();
        built.add(mainController);
        BNetActivity main = mainController.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The seeded profile has not accepted the terms: the terms dialog shows (under the location dialogs
        // that Emil's beacons bring); accept it
        Dialog terms = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.terms_of_agreement_accept_button) != null).findFirst().orElse(null);
        assertNotNull("no terms of agreement dialog", terms);
        assertTrue(terms.isShowing());
        View accept = terms.findViewById(R.id.terms_of_agreement_accept_button);
        assertNotNull("no accept button in the terms dialog", accept);
        assertTrue(accept.performClick());
        // This waits rather than idling once, because the dialog closes only after the acceptance
        // is handled.
        await("the terms to be accepted", () -> !terms.isShowing());
        assertTrue(Profile.getInstance().conditionsOfUseAcceptedStatus);
        assertFalse(main.isFinishing());

        // The drawer shows what the seeded configuration and children's features give
        NavigationView nav = main.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertTrue(menu.findItem(R.id.nav_feed).isVisible());
        assertTrue(menu.findItem(R.id.nav_calendar_hub).isVisible());
        assertTrue(menu.findItem(R.id.nav_mail_all).isVisible());
        assertTrue(menu.findItem(R.id.nav_gallery).isVisible());
        assertTrue(menu.findItem(R.id.nav_illness).isVisible());
        assertTrue(menu.findItem(R.id.nav_nemplads).isVisible());
        assertEquals(main.getString(R.string.drawer_item_feed), menu.findItem(R.id.nav_feed).getTitle().toString());
        assertEquals(main.getString(R.string.drawer_nav_item_calendar), menu.findItem(R.id.nav_calendar_hub).getTitle().toString());
        // nothing in the seed (nor any configuration) enables the NemOmsorg contacts
        assertFalse(menu.findItem(R.id.nav_nemomsorg_contacts).isVisible());

        // The start fragment, the feed, lists the seeded feed items
        RecyclerView feed = main.findViewById(R.id.my_recycler_view);
        assertNotNull("no feed list", feed);
        // The adapter may be set later and filled asynchronously, so the test waits for one known
        // title before checking the rest.
        await("the feed items", () -> feed.getAdapter() != null && titles((FeedAdapter) feed.getAdapter()).contains("Velkommen til efteråret"));
        // (the seeded overview of today 13:00 is only published from then on, so it is left out here)
        List<String> titles = titles((FeedAdapter) feed.getAdapter());
        // containsAll rather than equality, so items published later in the day do not fail the
        // test.
        assertTrue(titles.toString(), titles.containsAll(List.of("Velkommen til efteråret", "Forældrekaffe", "Sommerfest",
                "Tur i skoven", "Madplan", "Forældresamtale", "Billeder fra udflugten")));

        View decor = main.getWindow().getDecorView();
        // Without a measure and layout, the RecyclerView binds no child views and collectTexts
        // finds no titles. A height of 6000 px leaves room for the first items.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 6000);
        List<String> shown = new ArrayList<>();
        collectTexts(feed, shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("Velkommen til efteråret", "Tur i skoven", "Forældrekaffe")));
    }

    /**
     * Null items and items without a title are skipped, so the list can be shorter than
     * getItemCount().
     */
    private static List<String> titles(FeedAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null && adapter.getItem(i).getTitle() != null) {
                titles.add(adapter.getItem(i).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void wrongPasswordShowsWrongCredentialsAndAnEmptyFieldIsRefused() throws Exception {
        Activity login = launch();

        // An empty password: the login code sends nothing
        typeAndClickLogin(login, USER, "");
        // 500 ms gives any request that was sent time to answer; nothing may arrive.
        settle(500);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, login.findViewById(R.id.progressbar_login).getVisibility());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());

        // A wrong password: the server answers 401, the app shows the wrong-credentials message
        typeAndClickLogin(login, USER, "wrong-password");
        // A wrong password ends in a toast, not a dialog or a started activity.
        await("the wrong-credentials message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.login_error_wrong_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progressbar_login).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
