package dk.velberel.bnet.activities.login;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.biometrics.FingerprintHandler;
import dk.velberel.bnet.forgotpassword.ForgotPasswordDialog;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The shared part of the login screens with a user name, a password and a two-factor code field:
 * the form, the progress, the fingerprint login and the profile request that ends a login
 * (this is the {@link NetworkListener} of getMe).
 */
public abstract class LoginBaseActivity extends BaseActivity implements NetworkListener<Profile> {

    public AutoCompleteTextView mUserView;
    public EditText mPasswordView;
    public EditText mSmsView;
    public TextView mForgotPassword;
    public TextView mSmsCodeSendEmail;
    public ImageView mFPIcon;
    public View mLoginFormView;
    public View mProgressView;

    public List<String> usernames;
    public NetworkInfo wifi;
    public NetworkInfo mobile;
    public ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog();

    private boolean fingerprintLogin = false;
    private FingerprintHandler fingerprintHandler;
    private View keyboardRootView;

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The difference is the root height minus the content height, and includes the bars
            // above the content. For example, root 1920, content 1100 and top 80 give 820, so the
            // keyboard is 740 high. Root 1920, content 1840 and top 80 give 80, which counts as
            // closed.
            int heightDiff = keyboardRootView.getRootView().getHeight() - keyboardRootView.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            if (heightDiff <= contentViewTop) {
                onHideKeyboard();
            } else {
                onShowKeyboard(heightDiff - contentViewTop);
            }
        }
    };

    /** Asks for a two-factor code for the credentials (by e-mail when useEmail), then shows the code field. */
    public abstract void loginUsernamePassword(String username, String password, Boolean useEmail);

    /** Logs in with the credentials and the two-factor code. */
    public abstract void sendSmsCode(String username, String password, String smsCode);

    /** Ends the progress and shows the error, keeping the form as it is. */
    public abstract void resetFormWithError(String errorText);

    /** Shows the error and goes back from the code field to the user name and password. */
    public abstract void resetViewToLoginPage(String errorText);

    /** Called when the soft keyboard opens; by default keeps the field being typed in on screen. */
    public void onShowKeyboard(int keyboardHeight) {
        keepFocusedViewVisible();
    }

    /** Called when the soft keyboard closes; by default keeps the focused field on screen. */
    public void onHideKeyboard() {
        keepFocusedViewVisible();
    }

    private void keepFocusedViewVisible() {
        View focused = getCurrentFocus();
        if (focused != null) {
            focused.requestRectangleOnScreen(new Rect(0, 0, focused.getWidth(), focused.getHeight()));
        }
    }

    /** Calls {@link #onShowKeyboard(int)} and {@link #onHideKeyboard()} as the soft keyboard opens and closes. */
    protected void attachKeyboardListeners() {
        // Only one listener is ever added; a second call would otherwise register it twice.
        if (keyboardRootView != null) {
            return;
        }
        keyboardRootView = findViewById(Window.ID_ANDROID_CONTENT);
        keyboardRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /** The session of an earlier login is over once the login screen shows: it is not resumed. */
    protected void cleanPrefs() {
        PrefUtils.saveToPrefs(this, "lastKnownToken", null);
    }

    protected List<String> removeAllUnUnique(List<String> names) {
        // Drops repeats and keeps first-seen order: ["a", "b", "a"] gives ["a", "b"].
        return new ArrayList<>(new LinkedHashSet<>(names));
    }

    /**
     * Checks the form, then asks for a two-factor code, or logs in with the code once its field shows.
     */
    protected void attemptLogin() {
        // Old errors are cleared so only the field found missing this time shows one.
        mUserView.setError(null);
        mPasswordView.setError(null);
        mSmsView.setError(null);

        String username = mUserView.getText().toString();
        String password = mPasswordView.getText().toString();
        // The step is decided by the code field's visibility, which the subclass sets once a code
        // was asked for.
        boolean codeStep = mSmsView.getVisibility() == View.VISIBLE;
        String smsCode = mSmsView.getText().toString();

        // Only the first empty field gets the error, in the order user name, password, code. The
        // code is checked only in the code step.
        EditText missing = TextUtils.isEmpty(username) ? mUserView
                : TextUtils.isEmpty(password) ? mPasswordView
                : codeStep && TextUtils.isEmpty(smsCode) ? mSmsView : null;
        if (missing != null) {
            missing.setError(getString(R.string.Du_mangler_lidt_endnu));
            missing.requestFocus();
            return;
        }

        // The form stays hidden until the subclass ends the progress, for example through
        // resetFormWithError.
        showProgress(true);
        if (codeStep) {
            sendSmsCode(username, password, smsCode);
        } else {
            // Asks for the code by the default means, not by e-mail.
            loginUsernamePassword(username, password, Boolean.FALSE);
        }
    }

    public void showProgress(boolean show) {
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Requests the profile of the session user; the answer comes to acceptResponse(Profile) or onError. */
    protected void getMe() {
        new VolleyFeedHandles(this).getMe(this);
    }

    protected void handleConfig(Map<String, String> appConfigurationSettings) {
        // Missing or empty settings leave the current configuration as it is.
        if (appConfigurationSettings != null && !appConfigurationSettings.isEmpty()) {
            ConfigUtils.handleConfigParametersFromDisctionary(appConfigurationSettings, this);
        }
    }

    protected void checkInternetStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either may be null on a device without that kind of network.
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Shows the fingerprint icon and listens for a fingerprint when the device can read one and a
     * password was stored for fingerprint login.
     */
    protected void setupFingerprint() {
        boolean usable = false;
        // FingerprintManager exists only from API 23. Below that the icon stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The null checks come first so the calls after them cannot meet a null manager.
            // Without a stored "encrypted_password" there is nothing to log in with.
            usable = fingerprintManager != null && keyguardManager != null && keyguardManager.isKeyguardSecure()
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                    && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()
                    && prefs.getString("encrypted_password", null) != null;
            if (usable) {
                fingerprintHandler = new FingerprintHandler(this);
                fingerprintHandler.startAuth(fingerprintManager, null);
            }
        }
        // The icon is shown exactly when the handler was started.
        mFPIcon.setVisibility(usable ? View.VISIBLE : View.GONE);
    }

    public void setFingerprintLogin(boolean fingerprintLogin) {
        this.fingerprintLogin = fingerprintLogin;
    }

    /**
     * Logs in on this known device without a two-factor code (the fingerprint login with the stored
     * credentials), then requests the profile.
     */
    public void loginWithoutSms(final String username, String password) {
        mUserView.setText(username);
        // Null when this device has no stored instance id.
        String instanceGuid = PrefUtils.getFromPrefs(this, "instanceguid", null);
        new VolleyFeedHandles(this).postLogin(username, password, instanceGuid, new NetworkListener<String>() {
            @Override
            public void onError(String error, int statusCode) {
                // The order matters. A 409 counts as a lost device only during a fingerprint
                // login; otherwise it falls through to the generic error.
                if (statusCode == 401) {
                    resetFormWithError(getString(R.string.login_error_wrong_credentials));
                } else if (statusCode == 403) {
                    resetFormWithError(String.format(getString(R.string.login_error_closed_app_access), getString(R.string.solution_name)));
                } else if (statusCode == 409 && fingerprintLogin) {
                    // The device is no longer known: the stored fingerprint login is of no use
                    PreferenceManager.getDefaultSharedPreferences(LoginBaseActivity.this).edit().remove("encrypted_password").apply();
                    // With the stored password gone, setupFingerprint would no longer show the
                    // icon either, so it is hidden now.
                    mFPIcon.setVisibility(View.GONE);
                    resetFormWithError(getString(R.string.login_error_invalid_fingerprint));
                } else {
                    resetFormWithError(getString(R.string.login_error_generic));
                }
                // Reset after every error, so a later typed login is not treated as a fingerprint
                // one.
                setFingerprintLogin(false);
            }

            @Override
            public void acceptResponse(String token) {
                // The token is not used here. The profile answer comes to this activity's
                // acceptResponse or onError.
                getMe();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both are released so neither the layout observer nor the fingerprint listener outlives
        // the activity.
        if (keyboardRootView != null) {
            keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if (fingerprintHandler != null) {
            fingerprintHandler.cancelListening();
        }
        super.onDestroy();
    }
}
