/*
 * Translates androidx BiometricPrompt results into calls on IBiometricCallbackListener. Error
 * codes are grouped into cancellation, temporary lockout, permanent lockout and any other error,
 * and a failed match maps to handleBiometricFail. On success it reads the stored encrypted
 * password and username from the default shared preferences. It decrypts the password with
 * Security under the password_key alias and hands both values to the listener.
 */
package dk.velberel.bnet.biometrics

import android.content.Context
import android.preference.PreferenceManager
import androidx.biometric.BiometricPrompt
import dk.velberel.bnet.utils.Security

class BiometricsAuthCallbackHandler(
    private val context: Context,
    private val biometricCallbackListener: IBiometricCallbackListener
) : BiometricPrompt.AuthenticationCallback() {

    private val TAG = "login_activity"

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        when (errorCode) {
            // user cancelled
            BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                biometricCallbackListener.handleBiometricsCancelled()
            }
            // fingerprint locked out temporarily
            BiometricPrompt.ERROR_LOCKOUT -> {
                biometricCallbackListener.handleBiometricsUserLockout()
            }
            // fingerprint lockout permanent
            BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                biometricCallbackListener.handleBiometricsUserLockoutPermanent()
            }
            else -> {
                // Any other code, such as a timeout or unavailable hardware, ends up here.
                biometricCallbackListener.handleBiometricError()
            }
        }
    }

    // called if a valid fingerprint is not recognized. User can retry.
    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        biometricCallbackListener.handleBiometricFail()

    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // retrieve and decrypt saved password
        val encryptedPassword =
            sharedPreferences.getString("encrypted_password", null) ?: return
        val password = Security.getInstance(context)
            .decryptString("password_key", encryptedPassword)
        val username =
            sharedPreferences.getString("username_storage_new", null)

        // If decryption or the username lookup gives null, success is likewise silent.
        if (username != null && password != null) {
            biometricCallbackListener.handleBiometricSuccess(username, password)
        }
    }

}
