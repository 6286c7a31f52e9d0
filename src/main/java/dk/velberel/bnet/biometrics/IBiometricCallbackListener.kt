/*
 * Receives outcomes from BiometricsAuthCallbackHandler: decrypted credentials on success, or which
 * failure, cancellation or lockout happened.
 */
package dk.velberel.bnet.biometrics

import android.annotation.TargetApi

@TargetApi(23)
interface IBiometricCallbackListener {
    fun handleBiometricSuccess(username: String, password: String)
    fun handleBiometricFail()
    fun handleBiometricsCancelled()
    fun handleBiometricError()
    fun handleBiometricsUserLockout()
    fun handleBiometricsUserLockoutPermanent()
}
