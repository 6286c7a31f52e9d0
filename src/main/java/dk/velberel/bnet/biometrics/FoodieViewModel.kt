package dk.velberel.bnet.biometrics

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel

/**
 * ViewModel used to hold a reference to [sharedpreferences] variable to be used.
 */

class FoodieViewModel(application: Application): AndroidViewModel(application) {
    var sharedpreferences = getApplication<Application>().getSharedPreferences("preference_key", Context.MODE_PRIVATE)
    /**
     * This is read once at construction. It is an empty string, not null, when no token is saved.
     */
    var token: String? = sharedpreferences.getString("token","")
}
