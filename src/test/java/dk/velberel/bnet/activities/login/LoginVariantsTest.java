/*
 * Each test starts a fresh StubServer, points the app at it through the bnet.server.url system
 * property, and clears the signed-in profile and the Volley token, so no state carries over from
 * the previous test. Activities are created through build, which records each controller so that
 * stopServer can close them, newest first, before it stops the server. The tests drive screens by
 * clicking views and dialog buttons, and they idle the main looper or wait with
 * AppSession.idleUntil until a dialog, toast or started activity appears. Robolectric does not
 * deliver activity results, so the tests pass them between activities by hand with receiveResult.
 * Checks read back the server's outbox and challenge codes, and the app's profile, token and
 * stored preferences.
 */
package dk.velberel.bnet.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.activities.LoginActivity;
import dk.velberel.bnet.activities.ResumeActivity;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.stubserver.StubServer;
import dk.velberel.bnet.utils.PrefUtils;

/** The other ways in: forgotten password, NemID (and new credentials after it), resuming a stored token, the SMS login screen; against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginVariantsTest {

    private StubServer server;
    /**
     * Controllers of every activity built in the current test, in build order, so that each one
     * can be closed afterwards.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("bnet.server.url", server.baseUrl());
        // Clearing the static profile and token makes each test start signed out, whatever the
        // previous test left behind.
        Profile.setSelf(null);
        VolleySingleton.getInstance().setToken(null);
    }

    @After
    public void stopServer() {
        // Closed in reverse build order, so screens started later are torn down before the ones
        // that started them.
        for (int i = built.size() - 1; i >= 0; i--) {
            built.get(i).close();
        }
        server.stop();
    }

    /**
     * Creates, starts and resumes the activity, then idles the main looper so that posted work has
     * run before the caller looks at views or dialogs.
     */
    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The launcher's login screen; the storage permission request it starts with stays unanswered. */
    private Activity launchLogin() {
        Context context = ApplicationProvider.getApplicationContext();
        // Uses the package's launch intent, so the activity is built the way the launcher would
        // start it.
        Activity login = build(LoginActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Intent started;
        // Drops the permission-request intents queued at the front of the list, so that the test's
        // next peek or get sees the activities the screen starts afterwards.
        while ((started = shadowOf(login).peekNextStartedActivity()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
            shadowOf(login).getNextStartedActivity();
        }
        return login;
    }

    /**
     * Returns the latest dialog only if it is showing and is not other, otherwise null; passing
     * the dialog just handled lets a caller wait for the next one.
     */
    private static Dialog showing(Dialog other) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog != other && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void forgotPasswordLinkMailsANewPassword() {
        Activity login = launchLogin();
        View credentials = login.findViewById(R.id.linearLayout_container_login_credentials);
        ((EditText) credentials.findViewById(R.id.edittext_credentials_username)).setText(AppSession.USER);
        View link = login.findViewById(R.id.textview_login_forgot_password);
        assertEquals(View.VISIBLE, link.getVisibility());
        // The link must be visible, and performClick returns true only when a click listener
        // handled the click.
        assertTrue(link.performClick());
        shadowOf(Looper.getMainLooper()).idle();

        // Passing null accepts any showing dialog, because no dialog existed before the click.
        AlertDialog dialog = (AlertDialog) showing(null);
        assertNotNull("no forgot-password dialog", dialog);
        assertTrue(AppSession.texts(dialog.getWindow().getDecorView()).contains(login.getString(R.string.RecoverPasswordHeader)));
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        AppSession.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.RecoverPasswordEmailSentSucces), ShadowToast.getTextOfLatestToast());
        // The server's outbox is read back directly, and it must hold exactly one message, so a
        // duplicate send fails the test.
        List<JsonObject> outbox = server.outbox();
        assertEquals(1, outbox.size());
        assertEquals("parent@bnet.test", outbox.get(0).get("To").getAsString());
        assertTrue(outbox.get(0).get("Text").getAsString().startsWith("Your new BNet password: "));
    }

    /** Posts the seeded credentials to the stand-in's NemID form, as the page would; the redirect's Location. */
    private String nemIdRedirect() throws Exception {
        // Redirects are not followed, so the 302 response and its Location header, which carries
        // the token, can be read directly.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/nemid").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            // The @ in the user name is percent-encoded as form encoding requires; the password is
            // appended without encoding.
            out.write(("username=parent%40bnet.test&password=" + AppSession.PASSWORD).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        String location = post.getHeaderField("Location");
        // The header is read before disconnecting, and a missing Location fails here rather than
        // later in the caller.
        post.disconnect();
        assertNotNull(location);
        return location;
    }

    @Test
    public void nemIdLoginGivesATokenAndReachesTheMainScreen() throws Exception {
        Activity login = launchLogin();
        assertTrue(login.findViewById(R.id.textview_login_nemid).performClick());
        // The login screen starts NemIdActivity for a result; the recorded intent is reused both
        // to build that activity and to hand its result back.
        ShadowActivity.IntentForResult forNemId = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(NemIdActivity.class.getName(), forNemId.intent.getComponent().getClassName());

        NemIdActivity nemId = build(NemIdActivity.class, forNemId.intent);
        // The cast holds because the content frame's first child is the WebView itself.
        WebView webView = (WebView) ((android.view.ViewGroup) nemId.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/nemid", shadowOf(webView).getLastLoadedUrl());
        String location = nemIdRedirect();
        // The redirect is handed straight to the WebViewClient; true means the client took the URL
        // itself, and the activity must then finish with RESULT_OK.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        assertTrue(nemId.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nemId).getResultCode());
        String token = shadowOf(nemId).getResultIntent().getStringExtra("token");
        // The token extra must match the end of the redirect, so a Location ending in token=abc
        // must give the extra abc.
        assertTrue(location.endsWith("token=" + token));

        // The login screen takes the token: the profile, the device's guid, then the NemID dialogs
        shadowOf(login).receiveResult(forNemId.intent, Activity.RESULT_OK, shadowOf(nemId).getResultIntent());
        // The wait ends when the first dialog shows; by then the profile id and the token checked
        // below must already be set.
        AppSession.idleUntil(() -> showing(null) != null);
        AlertDialog info = (AlertDialog) showing(null);
        assertEquals(1001, Profile.getInstance().id);
        assertEquals(token, VolleySingleton.getInstance().getToken());
        assertTrue(info.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // Idling after the click lets the next dialog appear; info is passed to showing so that
        // the dismissed dialog is not returned.
        shadowOf(Looper.getMainLooper()).idle();

        // The seeded user has a user name: go straight on to the app
        Dialog choice = showing(info);
        assertNotNull("no user choice dialog", choice);
        ListView items = choice.findViewById(R.id.listview_select_dialog_item);
        String direct = login.getString(R.string.Gå_direkte_til) + ' ' + login.getString(R.string.app_name);
        // The entry is found by its identifier text rather than by a fixed position; position
        // stays -1 if nothing matches, and the last match wins.
        int position = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (direct.equals(((dk.velberel.bnet.views.dialogs.DialogItemModel) items.getAdapter().getItem(i)).getIdentifier())) {
                position = i;
            }
        }
        assertTrue(direct + " not offered", position >= 0);
        // performItemClick returns true only when the list's item click listener was called.
        assertTrue(items.performItemClick(items.getChildAt(position), position, position));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // Choosing to go straight on must start the main screen from the login activity.
        assertEquals(BNetActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nemIdThenNewCredentialsLetTheLauncherLogIn() throws Exception {
        // NewNemLoginActivity is built directly with an empty intent rather than through the
        // launcher.
        NewNemLoginActivity nem = build(NewNemLoginActivity.class, new Intent());
        shadowOf(nem).getNextStartedActivityForResult(); // the storage permission request stays unanswered
        assertTrue(nem.findViewById(R.id.new_login_nemid_text).performClick());
        // The NemID text opens a confirmation dialog, and only after its positive button is
        // clicked and the looper idles does the screen start NemIdActivity for a result.
        assertTrue(((AlertDialog) showing(null)).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forNemId = shadowOf(nem).getNextStartedActivityForResult();
        NemIdActivity nemId = build(NemIdActivity.class, forNemId.intent);
        WebView webView = (WebView) ((android.view.ViewGroup) nemId.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, nemIdRedirect()));
        shadowOf(nem).receiveResult(forNemId.intent, Activity.RESULT_OK, shadowOf(nemId).getResultIntent());
        // Emptying the started list means that the wait below sees only what the screen starts
        // after the NemID result.
        shadowOf(nem).clearNextStartedActivities();

        // The seeded terms to accept, then the credentials screen for the user's name
        AppSession.idleUntil(() -> showing(null) != null && showing(null).findViewById(R.id.terms_of_agreement_accept_button) != null);
        // showing(null) is read again here; the wait above ended only once the latest showing
        // dialog had the accept button.
        assertTrue(showing(null).findViewById(R.id.terms_of_agreement_accept_button).performClick());
        AppSession.idleUntil(() -> shadowOf(nem).peekNextStartedActivity() != null);
        Intent next = shadowOf(nem).getNextStartedActivity();
        assertEquals(CreateUserCredentialsActivity.class.getName(), next.getComponent().getClassName());
        // Building CreateUserCredentialsActivity shows the credentials dialog at once, prefilled
        // with the seeded user name, which the test then replaces.
        CreateUserCredentialsActivity create = build(CreateUserCredentialsActivity.class, next);
        AlertDialog credentials = (AlertDialog) showing(null);
        EditText username = credentials.findViewById(R.id.edittext_credentials_username);
        assertEquals(AppSession.USER, username.getText().toString());
        username.setText("hansen.familie");
        ((EditText) credentials.findViewById(R.id.edittext_credentials_password)).setText("solsikke7");
        assertTrue(credentials.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // Saving the credentials finishes the activity and starts the main screen; the new name
        // and password are then tried on a fresh launcher login.
        AppSession.idleUntil(create::isFinishing);
        assertEquals(BNetActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

        // The launcher's login takes the new user name and password
        Activity login = launchLogin();
        View fields = login.findViewById(R.id.linearLayout_container_login_credentials);
        ((EditText) fields.findViewById(R.id.edittext_credentials_username)).setText("hansen.familie");
        ((EditText) fields.findViewById(R.id.edittext_credentials_password)).setText("solsikke7");
        assertTrue(login.findViewById(R.id.textview_login_login_button).performClick());
        // (the device reads fingerprints: the app first asks whether to log in with one; no)
        AppSession.idleUntil(() -> showing(credentials) != null);
        // credentials is passed so that the old credentials dialog, if it is still the latest, is
        // not mistaken for the fingerprint question.
        AlertDialog fingerprint = (AlertDialog) showing(credentials);
        // The expected text is the string resource with the new user name put in by String.format.
        assertEquals(String.format(login.getString(R.string.alert_dialog_save_fingerprint_login_data), "hansen.familie"),
                shadowOf(fingerprint).getMessage().toString());
        // Declining the fingerprint offer lets the login continue to the main screen.
        assertTrue(fingerprint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        AppSession.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(BNetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The new user name signs in to the same seeded profile, id 1001.
        assertEquals(1001, Profile.getInstance().id);
    }

    @Test
    public void resumeWithTheStoredTokenOkAndWithABadOneCanceled() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        String location = nemIdRedirect();
        // indexOf finds the start of the six-character key token=, so adding 6 skips past it; a
        // Location ending in ?token=abc gives abc.
        String token = location.substring(location.indexOf("token=") + 6);

        // A screen resumed with no profile starts ResumeActivity with the stored token
        PrefUtils.saveToPrefs(context, "lastKnownToken", token);
        // startServer cleared the profile, so this build counts as resumed with no profile.
        BaseActivity base = build(BaseActivity.class, new Intent());
        ShadowActivity.IntentForResult forResume = shadowOf(base).getNextStartedActivityForResult();
        assertNotNull("ResumeActivity not started", forResume);
        assertEquals(ResumeActivity.class.getName(), forResume.intent.getComponent().getClassName());
        assertEquals(token, forResume.intent.getStringExtra("token"));

        ResumeActivity resume = build(ResumeActivity.class, forResume.intent);
        // Waits for ResumeActivity to finish on its own once the server has answered; RESULT_OK
        // and the loaded profile show that the resume worked.
        AppSession.idleUntil(resume::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(resume).getResultCode());
        assertEquals(1001, Profile.getInstance().id);
        // (the started-activities list is the instrumentation's, kept apart from the for-result one)
        shadowOf(base).clearNextStartedActivities();
        // The result is handed back by hand, and BaseActivity must then start the main screen.
        shadowOf(base).receiveResult(forResume.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(base).getNextStartedActivity();
        assertNotNull("BNetActivity not started", next);
        assertEquals(BNetActivity.class.getName(), next.getComponent().getClassName());

        // A token the server doesn't know: canceled, the stored token is forgotten, and the login screen shows
        Profile.setSelf(null);
        // The profile is reset so the second BaseActivity also sees no signed-in user, and the
        // stored token is replaced with one the server never issued.
        PrefUtils.saveToPrefs(context, "lastKnownToken", "not-a-session");
        BaseActivity again = build(BaseActivity.class, new Intent());
        ShadowActivity.IntentForResult forBad = shadowOf(again).getNextStartedActivityForResult();
        assertEquals("not-a-session", forBad.intent.getStringExtra("token"));
        // The started list is shared, so emptying it here leaves the login screen started by the
        // failed resume as the next entry.
        shadowOf(again).clearNextStartedActivities();
        ResumeActivity bad = build(ResumeActivity.class, forBad.intent);
        AppSession.idleUntil(bad::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bad).getResultCode());
        // A null result shows that the bad token is no longer stored under lastKnownToken.
        assertEquals(null, PrefUtils.getFromPrefs(context, "lastKnownToken", null));
        Intent toLogin = shadowOf(bad).getNextStartedActivity();
        assertNotNull("login screen not started", toLogin);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen built from that intent must show its user name and password fields.
        assertEquals(View.VISIBLE, build(LoginActivity.class, toLogin).findViewById(R.id.linearLayout_container_login_credentials).getVisibility());
    }

    @Test
    public void smsLoginScreenSendsACodeAndLogsIn() {
        SmsLoginActivity sms = build(SmsLoginActivity.class, new Intent());
        // The SMS screen's first started activity is the permission request, and no dialog may be
        // showing yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(sms).getNextStartedActivity().getAction());
        assertEquals(null, showing(null));
        ((EditText) sms.findViewById(R.id.sms_username)).setText(AppSession.USER);
        ((EditText) sms.findViewById(R.id.sms_password)).setText(AppSession.PASSWORD);
        EditText code = sms.findViewById(R.id.sms_code);
        // The code field starts hidden; the first submit sends the user name and password, and the
        // second sends the code.
        assertEquals(View.GONE, code.getVisibility());
        assertTrue(sms.findViewById(R.id.sms_submit).performClick());

        // The challenge is sent by SMS: the code field shows in place of the password
        AppSession.idleUntil(() -> code.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sms.findViewById(R.id.sms_password).getVisibility());
        // The code is read from the server, which keeps the challenge it issued for that user.
        String sent = server.challengeCode(AppSession.USER);
        assertNotNull("no code sent", sent);
        code.setText(sent);
        assertTrue(sms.findViewById(R.id.sms_submit).performClick());

        // The token, the profile, the device guid; then the seeded terms to accept, then the app
        AppSession.idleUntil(() -> showing(null) != null || shadowOf(sms).peekNextStartedActivity() != null);
        // The wait ends on either a dialog or a started activity; the profile is checked first,
        // and a missing dialog fails with the latest toast text so the cause is visible.
        assertEquals(1001, Profile.getInstance().id);
        Dialog terms = showing(null);
        assertNotNull("no terms dialog (toast " + ShadowToast.getTextOfLatestToast() + ")", terms);
        assertTrue(terms.findViewById(R.id.terms_of_agreement_accept_button).performClick());
        AppSession.idleUntil(() -> shadowOf(sms).peekNextStartedActivity() != null);
        Intent next = shadowOf(sms).getNextStartedActivity();
        assertEquals(BNetActivity.class.getName(), next.getComponent().getClassName());
        // The main screen receives the signed-in user name as its username extra.
        assertEquals(AppSession.USER, next.getStringExtra("username"));
    }
}
