/*
 * Receives the platform biometric prompt's callbacks, available from API 28, and turns each
 * outcome into a short toast built from the supplied context, keeping no state between calls.
 */
package dk.velberel.bnet.biometrics

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.widget.Toast
import androidx.annotation.RequiresApi

// Shows a toast for each BiometricPrompt authentication result
@RequiresApi(Build.VERSION_CODES.P)
class BiometricAuthHandler(private val appContext: Context) : BiometricPrompt.AuthenticationCallback() {

    companion object {}

    /**
     * Called for errors that end the prompt, such as cancellation; the toast appends the
     * system-supplied errString, so its wording comes from the framework.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)

        Toast.makeText(
            appContext,
            "Authentication error: $errString", Toast.LENGTH_SHORT
        )
            .show()
    }

    /**
     * Called when a biometric is read but not matched; the prompt stays open, so this toast can
     * appear once per retry.
     */
    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        Toast.makeText(appContext, "Authentication failed", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * The result is only passed to super, so the toast text stays fixed.
     */
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        Toast.makeText(appContext, "Authentication succeeded!", Toast.LENGTH_SHORT)
            .show()

    }
}
