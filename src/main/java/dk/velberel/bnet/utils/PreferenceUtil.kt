/*
 * Reads and writes boolean flags kept in one private SharedPreferences file named by shared_pref.
 * Flags listed in PreferenceType go through getBool and saveBool, while the help-center flag has
 * its own pair of methods and its own key string. getBool returns null when a key was never saved,
 * so callers can tell an unset flag from false; hasShowHelpCenter folds that unset case into
 * false.
 */
package dk.velberel.bnet.utils

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtil {

    enum class PreferenceType(val key: String) {
        HAS_SHOWN_PROMINENTDISCLAIMER("has_shown_prominent_disclaimer"),
        HAS_SHOWN_PERMISSION_ADVICE("has_shown_permission_advice"),
        HAS_SHOWN_API29_PERMISSIONS("has_shown_api29_permissions")

    }

    companion object {
        val shared_pref = "nb_parent"
        val preference_has_shown_helpcenter = "preference_has_shown_helpcenter"

        /**
         * The contains check comes first because getBoolean alone would return the default false
         * for a missing key, hiding the difference between never saved and saved as false.
         */
        fun getBool(type: PreferenceType, context: Context): Boolean? {
            val prefs : SharedPreferences = context.getSharedPreferences(
                shared_pref, Context.MODE_PRIVATE)
            if (prefs.contains(type.key))
                return prefs.getBoolean(type.key, false)
            return null
        }

        /**
         * Unlike getBool this never returns null: a flag that was never saved and one saved as
         * false both give false.
         */
        fun hasShowHelpCenter(context: Context): Boolean {
            val prefs : SharedPreferences = context.getSharedPreferences(
                shared_pref, Context.MODE_PRIVATE)
            if (prefs.contains(preference_has_shown_helpcenter))
                return prefs.getBoolean(preference_has_shown_helpcenter, false)
            return false
        }

        fun saveBool(value: Boolean, type: PreferenceType, context: Context) {
            val updater = (context.getSharedPreferences(
                shared_pref, Context.MODE_PRIVATE) ?: return).edit()
            updater.putBoolean(type.key, value)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after this in the same process already sees the new value.
            updater.apply()
        }

        fun saveHasShownHelpCenter(context: Context) {
            val updater = (context.getSharedPreferences(
                shared_pref, Context.MODE_PRIVATE) ?: return).edit()
            // Only true is ever written here, so nothing in this class clears the help-center flag
            // once it is set.
            updater.putBoolean(preference_has_shown_helpcenter, true)
            updater.apply()
        }
    }
}
