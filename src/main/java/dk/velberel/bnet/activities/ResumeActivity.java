package dk.velberel.bnet.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;

/**
 * Resumes the session of the stored token (extra "token"): the server's profile of the token's user
 * is loaded, and the result is RESULT_OK; RESULT_CANCELED when the server refuses the token, which
 * is then forgotten and the login screen shown (ViewUtils.logUserOut).
 */
public class ResumeActivity extends AppCompatActivity implements NetworkListener<Profile> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);

        // The token is set on the shared instance before the profile request is made.
        VolleySingleton.getInstance().setToken(getIntent().getStringExtra("token"));
        new VolleyFeedHandles(this).getMe(this);
    }

    @Override
    public void acceptResponse(Profile profile) {
        // Stored as the session's own profile before the configuration is applied and the screen
        // closes.
        Profile.setSelf(profile);
        // Missing or empty settings leave the current configuration as it is.
        if (profile.appConfigurationSettings != null && !profile.appConfigurationSettings.isEmpty()) {
            ConfigUtils.handleConfigParametersFromDisctionary(profile.appConfigurationSettings, this);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(String error, int statusCode) {
        // The result is set before logUserOut, which leaves this screen.
        setResult(RESULT_CANCELED);
        ViewUtils.logUserOut(this);
    }
}
