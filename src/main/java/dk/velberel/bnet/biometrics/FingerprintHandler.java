/*
 * Fingerprint authentication callback that, on a successful match, reads a stored encrypted
 * password and username from default shared preferences, decrypts the password, and starts a login
 * on the hosting login activity. startAuth must be called first, because it creates the
 * cancellation signal that cancelListening uses and registers this object with the fingerprint
 * manager. A failed match shows a toast, while errors and help messages are ignored. The context
 * passed to the constructor must be a LoginBaseActivity, because the success path casts it.
 */
package dk.velberel.bnet.biometrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.login.LoginBaseActivity;
import dk.velberel.bnet.utils.Security;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context appContext;
    private CancellationSignal cancellationSignal;
    private FingerprintManager.CryptoObject cryptoObject;
    private String KEY_NAME;

    public FingerprintHandler(Context mContext) {
        appContext = mContext;
    }

    public void cancelListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(appContext, appContext.getString(R.string.login_biometrics_error_failed_to_login_with_fingerprint), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The cast throws ClassCastException if the handler was built with any other kind of
        // context.
        LoginBaseActivity activity = (LoginBaseActivity) appContext;

        // Get encrypted password
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String encryptedPassword = sharedPreferences.getString("encrypted_password", null);
        // With no stored password, no login is attempted and the callback returns without
        // feedback.
        if (encryptedPassword == null) return;
        // Decrypt
        String decryptedPassword = Security.getInstance(appContext).decryptString("password_key", encryptedPassword);
        String username = sharedPreferences.getString("username_storage", null);
        // A missing username or a null result from decryption also stops the login before any
        // progress is shown.
        if (username == null || decryptedPassword == null) return;

        // The progress indicator and fingerprint flag are set on the activity before
        // loginWithoutSms is called.
        activity.showProgress(true);
        activity.setFingerprintLogin(true);
        // Use decrypted password
        activity.loginWithoutSms(username, decryptedPassword);
    }

    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // A new signal is created on every call, even when permission is missing, so
        // cancelListening always targets the latest attempt.
        cancellationSignal = new CancellationSignal();
        // Without the fingerprint permission no authentication starts, so none of the callbacks
        // will fire.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Because the handler argument is null, callbacks are delivered on the main thread's
        // looper.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /*flags*/, this, null);
        this.cryptoObject = cryptoObject;

        KEY_NAME = appContext.getPackageName() + ".storedPassword";
    }

    public void startListening() {

    }
}
