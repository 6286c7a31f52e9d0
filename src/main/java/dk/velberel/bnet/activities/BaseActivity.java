/*
 * Base for the app's activities: it wraps each context with the app's locale and restores the
 * session when no profile is loaded. When onResume finds a profile id of 0, startResume launches
 * ResumeActivity with the last saved token under request code 71. A RESULT_OK from that screen
 * restarts BNetActivity as a fresh task.
 */
package dk.velberel.bnet.activities;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.utils.PrefUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Last intent delivered to onNewIntent; its "followUpClass" extra is carried into BNetActivity
     * after a resume.
     */
    private Intent oldIntent;

    private void startResume() {
        // Without a saved "lastKnownToken" no resume screen is started.
        String token = PrefUtils.getFromPrefs(this, "lastKnownToken", null);
        if (token != null) {
            Intent toResume = new Intent(this, ResumeActivity.class);
            toResume.putExtra("token", token);
            startActivityForResult(toResume, 71);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 71) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(this, BNetActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the current back stack so BNetActivity
                // starts alone.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (oldIntent != null) {
                    i.putExtra("followUpClass", oldIntent.getExtras().getSerializable("followUpClass"));
                }
                startActivity(i);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        oldIntent = intent;

        // Intents that arrive before a profile is loaded are stored but not handled.
        if (Profile.getInstance().id != 0) {
            handleIntent(intent);
        }
    }

    /**
     * Empty hook for subclasses, called from onNewIntent only when a profile is loaded.
     */
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();

        if (Profile.getInstance().id == 0) {
            startResume();
        }
    }
}
