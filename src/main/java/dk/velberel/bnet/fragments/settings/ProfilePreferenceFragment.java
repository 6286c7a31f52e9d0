/*
 * Lets the user edit the profile phone number and email, and sends both to the server whenever
 * either one changes to a valid value. A rejected value shows a toast and is not stored.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.GeneralUtils;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProfilePreferenceFragment extends PreferenceFragment {

    private EditTextPreference email;
    private EditTextPreference phone;


    /**
     * Sends both fields in one request; success is ignored, and an error is shown only while the
     * fragment still has an activity.
     */
    private void postUpdate(String phone, String mail) {
        new VolleyFeedHandles(getActivity()).putContactInfo(Profile.getInstance().id, phone, mail, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {

            }

            @Override
            public void onError(String message, int code) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_profile);

        // Receive options menu callbacks, such as the home button.
        setHasOptionsMenu(true);

        phone = (EditTextPreference) findPreference("pref_profile_phone");
        // Summaries show the stored text at start, and the listeners update them on each accepted
        // change.
        phone.setSummary(phone.getText());

        phone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is not stored yet when this runs, so it is passed on directly
                // while the email is read from its preference. email is assigned later in
                // onCreate, but before any user change can reach this code.
                String number = newValue.toString();
                if (GeneralUtils.isLegalPhoneNumber(number)) {
                    phone.setSummary(number);
                    postUpdate(number, email.getText());
                    return true;
                }
                Toast.makeText(getActivity(), R.string.settings_pref_profile_alert_invalid_phone_number, Toast.LENGTH_LONG).show();
                // Returning false rejects the input and keeps the previous number.
                return false;
            }
        });

        email = (EditTextPreference) findPreference("pref_profile_email");
        email.setSummary(email.getText());

        email.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String mail = newValue.toString();
                if (GeneralUtils.isLegalEmail(mail)) {
                    email.setSummary(mail);
                    // Mirrors the phone listener: the new mail is passed directly, and the phone
                    // is read from its preference.
                    postUpdate(phone.getText(), mail);
                    return true;
                }
                Toast.makeText(getActivity(), R.string.settings_pref_profile_alert_invalid_email, Toast.LENGTH_LONG).show();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
