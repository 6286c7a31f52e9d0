/*
 * Keeps the stored language preference in step with the device locale and reacts when the user
 * picks a new one. On create it compares the current locale tag with pref_locale. On a mismatch it
 * stores the current tag, falling back to "en" when the tag is not a supported code, and recreates
 * the activity. Only when the two match does it attach the listener that applies a new choice and
 * recreates again.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.utils.LocaleUtils;

import java.util.Arrays;

/**
 * This fragment shows general preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        // Receive options menu callbacks, such as the home button.
        setHasOptionsMenu(true);

        Preference locale = findPreference("pref_locale");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefLanguage = sp.getString("pref_locale", null);
        String currentLanguage = getResources().getConfiguration().locale.getLanguage();
        // From Android N the first entry of the locale list is used; older versions read the
        // single locale field.
        String currentCountry = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? getResources().getConfiguration().getLocales().get(0).getCountry() : getResources().getConfiguration().locale.getCountry();

        // Country is added only when present, so the tag compared and stored is either the plain
        // language or the language joined with its country by LocaleUtils.
        if (currentCountry != null && !currentCountry.isEmpty()) currentLanguage = LocaleUtils.concatLanguageWithCountry(currentLanguage, currentCountry);

        // The comparison ignores case, and a missing stored value counts as a mismatch.
        if (prefLanguage == null || !currentLanguage.toLowerCase().equals(prefLanguage.toLowerCase())) {
            // Only an unsupported tag also updates the app locale; a supported one is just stored.
            if (!Arrays.asList(getResources().getStringArray(R.array.pref_language_code)).contains(currentLanguage)) {
                currentLanguage = "en";
                ApplicationContext.getInstance().updateLocale(currentLanguage);
            }
            locale.getEditor().putString("pref_locale", currentLanguage).commit();
            getActivity().recreate();
        } else {
            locale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    final String str = value.toString();
                    ListPreference lst = (ListPreference) preference;
                    int index = lst.findIndexOfValue(str);
                    // findIndexOfValue returns -1 for an unknown value, which clears the summary.
                    preference.setSummary((index >= 0) ? lst.getEntries()[index] : null);

                    ApplicationContext.getInstance().updateLocale(str);
                    getActivity().recreate();
                    return true;
                }
            });
        }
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
