/*
 * Shows the notification preferences and keeps the email-notification checkboxes in step with the
 * server. When Config.hasEmailNotifications is off, the email category is removed. Otherwise the
 * server values are fetched, written into the checkboxes, and the category's items are enabled. On
 * pause the checkbox values are sent back, but only after a fetch has succeeded, so a pause before
 * the response does not upload values that were never fetched.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.EmailNotificationSetting;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.GeneralUtils;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationPreferenceFragment extends PreferenceFragment {

    /**
     * Becomes true on the first successful fetch and is never reset; onPause uses it as the upload
     * gate.
     */
    private boolean knownSettingsLoaded = false;

    /**
     * Reads from the fragment's SharedPreferences using the checkbox keys, so the result reflects
     * the server values written by switchSetting plus any user changes. Missing flags default to
     * false and a missing email to null.
     */
    private EmailNotificationSetting getEmailNotificationObject() {

        SharedPreferences sp = getPreferenceManager().getSharedPreferences();
        EmailNotificationSetting e = new EmailNotificationSetting();
        e.NotificationEmail = sp.getString("pref_profile_email", null);
        e.ReceiveNewsNotifications = sp.getBoolean("pref_notification_email_news", false);
        e.ReceiveDairiesNotifications = sp.getBoolean("pref_notification_email_diary", false);
        e.ReceiveBulletinNotifications = sp.getBoolean("pref_notification_email_bulletin", false);
        e.ReceiveMediaNotifications = sp.getBoolean("pref_notification_email_media", false);

        return e;
    }

    private void getKnownSettings() {

        String email = getPreferenceManager().getSharedPreferences().getString("pref_profile_email", null);
        // Skips the fetch and shows a toast unless the email stored under pref_profile_email
        // passes GeneralUtils.isLegalEmail; knownSettingsLoaded then stays false, and nothing is
        // uploaded on pause.
        if (GeneralUtils.isLegalEmail(email)) {
            new VolleyFeedHandles(getActivity()).getEmailNotificationSettings(Profile.getInstance().id, new NetworkListener<EmailNotificationSetting>() {
                @Override
                public void acceptResponse(EmailNotificationSetting data) {
                    knownSettingsLoaded = true;
                    PreferenceCategory pc = (PreferenceCategory) findPreference("email_notifications");
                    // Each item in the category is enabled and passed to switchSetting, so every
                    // item there must be a CheckBoxPreference.
                    for (int i = 0; i < pc.getPreferenceCount(); i++) {
                        Preference p = pc.getPreference(i);
                        p.setEnabled(true);
                        switchSetting(p, data);
                    }
                }

                @Override
                public void onError(String message, int code) {

                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.no_legal_email_found, Toast.LENGTH_LONG).show();
        }

    }

    private void hideEmailSettings() {
        PreferenceCategory pc = (PreferenceCategory) findPreference("email_notifications");
        getPreferenceScreen().removePreference(pc);
    }

    /**
     * Null data unchecks the box; otherwise the key selects which server flag to apply, and an
     * unlisted key leaves the box unchanged. setChecked also persists the value that
     * getEmailNotificationObject later reads.
     */
    private void switchSetting(Preference p, EmailNotificationSetting newSetting) {

        CheckBoxPreference cb = (CheckBoxPreference) p;

        if (newSetting == null) {
            cb.setChecked(false);
            return;
        }

        if (cb.getKey().equals("pref_notification_email_news")) {
            cb.setChecked(newSetting.ReceiveNewsNotifications);
        } else if (cb.getKey().equals("pref_notification_email_diary")) {
            cb.setChecked(newSetting.ReceiveDairiesNotifications);
        } else if (cb.getKey().equals("pref_notification_email_bulletin")) {
            cb.setChecked(newSetting.ReceiveBulletinNotifications);
        } else if (cb.getKey().equals("pref_notification_email_media")) {
            cb.setChecked(newSetting.ReceiveMediaNotifications);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notifications);
        // Runs after the XML is loaded so that findPreference can locate the email category.
        if (Config.hasEmailNotifications) getKnownSettings();
        else hideEmailSettings();
        setHasOptionsMenu(true);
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

    @Override
    public void onPause() {
        super.onPause();
        if (Config.hasEmailNotifications && knownSettingsLoaded) {
            // The application context is kept for the error toast, since the response can arrive
            // after this fragment is paused or gone.
            final Context appContext = getActivity().getApplicationContext();
            new VolleyFeedHandles(getActivity()).putEmailNotificationSettings(Profile.getInstance().id, getEmailNotificationObject(), new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject data) {

                }

                @Override
                public void onError(String message, int code) {
                    Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
