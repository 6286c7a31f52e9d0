/*
 * Moves stored login preferences to the newer biometrics keys, but only when the old
 * fingerprint-asked flag is true.
 */
package dk.velberel.bnet.utils.compatibility

import android.content.SharedPreferences
import dk.velberel.bnet.biometrics.BiometricsState

class LoginCompatibilityConverter {

    private val TAG = "login_activity"
    /**
     * A non-empty old username moves to username_storage_new and sets biometrics On, while an
     * empty or absent one sets Off. Both branches delete the old keys, so a second call finds the
     * flag false and does nothing.
     */
    fun convertBiometricsStatusFromOldFingerprint(prefs: SharedPreferences) {
        val usernamePlain = prefs.getString("username_storage", "")
        val hasAskedBefore = prefs.getBoolean("fingerprintHasBeenAsked", false)

        if(hasAskedBefore) {
            val editor = prefs.edit()
            if(!usernamePlain.isNullOrEmpty()) {
                editor.putString("username_storage_new", usernamePlain)
                editor.putString("biometrics_state_status", BiometricsState.On.name)
                editor.remove("username_storage")
                editor.remove("fingerprintHasBeenAsked")
            } else {
                editor.putString("biometrics_state_status", BiometricsState.Off.name)
                editor.remove("username_storage")
                editor.remove("fingerprintHasBeenAsked")
            }
            editor.apply()
        }


    }

}
