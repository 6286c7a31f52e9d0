/*
 * Fetches each child's contact-info permission levels from the server and stores them in the
 * default SharedPreferences under keys made of a prefix plus the child id. It then builds an
 * editable screen from those stored values. onCreate starts one request per child, and initView
 * runs once the pending count reaches zero, so every picker reads values that are already
 * committed. Each picker writes the user's choice back under the same key and sets hasChanged. On
 * destroy, if anything changed, the values are read back into one permissions object per child and
 * uploaded.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.Toast;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.settings.AccessLevel;
import dk.velberel.bnet.models.settings.ContactInfoPermissions;
import dk.velberel.bnet.utils.ConfigUtils;

import java.util.List;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactPermissionsPreferenceFragment extends PreferenceFragment {

    private EditTextPreference email;
    private EditTextPreference phone;
    /**
     * Set by any picker's change listener and read only in onDestroy to decide whether postUpdate
     * runs; nothing resets it.
     */
    private boolean hasChanged = false;
    /**
     * Taken from the Profile singleton when the fragment is constructed; the same list and order
     * drive the fetch, the screen and the upload.
     */
    private List<Child> childrenWithAccess;
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener;
    /**
     * Number of fetch responses still awaited: set to the list size in onCreate and lowered by one
     * in each acceptResponse.
     */
    private int childCount = 0;


    public ContactPermissionsPreferenceFragment() {

        childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHILD_CONTACT);

    }

    /**
     * Rebuilds one child's payload from the keys that acceptResponse and the pickers write. Each
     * level goes through getValue, so a missing or empty entry becomes AccessLevel.None, and the
     * id is 0 if it was never stored.
     */
    private ContactInfoPermissions getContactInfoPermissions(int childPrefId) {

        ContactInfoPermissions contactInfoPermissions = new ContactInfoPermissions();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        contactInfoPermissions.Adresse = getValue(sp, CommonHelpers.concatStringInt("pref_address_", childPrefId));
        contactInfoPermissions.Email = getValue(sp, CommonHelpers.concatStringInt("pref_email_", childPrefId));
        contactInfoPermissions.Email2 = getValue(sp, CommonHelpers.concatStringInt("pref_email2_", childPrefId));
        contactInfoPermissions.Phone = getValue(sp, CommonHelpers.concatStringInt("pref_phone_", childPrefId));
        contactInfoPermissions.Phone2 = getValue(sp, CommonHelpers.concatStringInt("pref_phone2_", childPrefId) );
        contactInfoPermissions.PhoneMobile = getValue(sp, CommonHelpers.concatStringInt("pref_phonemobile_", childPrefId));
        contactInfoPermissions.Id = sp.getInt("pref_id_" + childPrefId, 0);

        return contactInfoPermissions;
    }

    /**
     * Creates a level picker tied to a SharedPreferences key (storage) rather than a preference
     * key. The stored string is an AccessLevel constant name, and the list position is its
     * ordinal, so the entries and values arrays must follow AccessLevel's constant order.
     */
    private Preference getPreferenceItem(String name, final String storage) {

        final ListPreference pref = new ListPreference(getActivity());
        pref.setEntries(R.array.pref_permissions_levels);
        pref.setEntryValues(R.array.pref_permissions_levels_values);
        pref.setTitle(name);
        pref.setSummary(pref.getEntry());

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String value = sp.getString(storage, null);
        // An absent key selects the first entry; a stored name that is not an AccessLevel constant
        // makes valueOf throw IllegalArgumentException.
        int index = (value != null) ? AccessLevel.valueOf(value).ordinal() : 0;

        pref.setValueIndex(index);
        pref.setSummary(pref.getEntry());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Finds the position of the chosen value and stores the AccessLevel constant at
                // that position, not the entry value; choosing the third entry, for example,
                // stores the name of AccessLevel.values()[2].
                for (int i = 0; i < pref.getEntryValues().length; i++) {
                    if (pref.getEntryValues()[i].equals(newValue)) {
                        pref.setSummary(pref.getEntries()[i]);
                        String str = String.valueOf(AccessLevel.values()[i]);

                        sp.edit().putString(storage, str).commit();
                        hasChanged = true;
                    }
                }

                return true;
            }
        });

        return pref;
    }

    /**
     * Null or "" gives AccessLevel.None; any other string must be an exact constant name.
     */
    private AccessLevel getValue(SharedPreferences sp, String key) {
        final String value = sp.getString(key, null);
        return (value == null || value.equals("")) ? AccessLevel.None : AccessLevel.valueOf(value);
    }

    /**
     * Builds one category per child, titled with the child's display name, holding six pickers.
     * Their keys use the same prefixes as onCreate and getContactInfoPermissions, so changing a
     * prefix in only one place breaks the round trip.
     */
    private void initView() {

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        for (Child child : childrenWithAccess) {
            PreferenceCategory pc = new PreferenceCategory(getActivity());
            pc.setTitle(child.getDisplayName());
            screen.addPreference(pc);

            pc.addPreference(getPreferenceItem(getString(R.string.Adresse), CommonHelpers.startBuilder("pref_address_").append(child.id).toString()));
            pc.addPreference(getPreferenceItem(getString(R.string.Email), CommonHelpers.startBuilder("pref_email_").append(child.id).toString()));
            pc.addPreference(getPreferenceItem(getString(R.string.contact_subitem_email2), CommonHelpers.startBuilder("pref_email2_").append(child.id).toString()));
            pc.addPreference(getPreferenceItem(getString(R.string.Phone), CommonHelpers.startBuilder("pref_phone_").append(child.id).toString()));
            pc.addPreference(getPreferenceItem(getString(R.string.contact_subitem_phone2), CommonHelpers.startBuilder("pref_phone2_").append(child.id).toString()));
            pc.addPreference(getPreferenceItem(getString(R.string.Mobile), CommonHelpers.startBuilder("pref_phonemobile_").append(child.id).toString()));
        }

        setPreferenceScreen(screen);
    }

    private void postUpdate() {

        VolleyFeedHandles vFH = new VolleyFeedHandles(getActivity());
        // Taken up front because this runs from onDestroy, and an error may arrive after the
        // fragment has lost its activity.
        final Context appContext = getActivity().getApplicationContext();

        for (Child child : childrenWithAccess) {
            ContactInfoPermissions contactInfoPermissions = getContactInfoPermissions(child.id);
            vFH.putContactInfoPermissions(Profile.getInstance().id, child.id, contactInfoPermissions, new NetworkListener<JSONObject>() {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any request starts so each response decrements a counter that already holds
        // the full count; with an empty list no request is made and initView is not reached.
        childCount = childrenWithAccess.size();

        VolleyFeedHandles vFH = new VolleyFeedHandles(getActivity());
        for (final Child c: childrenWithAccess) {
            vFH.getContactInfoPermissions(Profile.getInstance().id, c.id, new NetworkListener<ContactInfoPermissions>() {
                @Override
                public void acceptResponse(ContactInfoPermissions data) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor edit = sp.edit();
                    // Each level is stored in its String.valueOf form, which getValue later turns
                    // back with AccessLevel.valueOf.
                    edit.putString(CommonHelpers.startBuilder("pref_address_").append(c.id).toString(), String.valueOf(data.Adresse));
                    edit.putString("pref_email_" + c.id, String.valueOf(data.Email));
                    edit.putString("pref_email2_" + c.id, String.valueOf(data.Email2));
                    edit.putString("pref_phone_" + c.id, String.valueOf(data.Phone));
                    edit.putString("pref_phone2_" + c.id, String.valueOf(data.Phone2));
                    edit.putString("pref_phonemobile_" + c.id, String.valueOf(data.PhoneMobile));
                    edit.putInt("pref_id_" + c.id, data.Id);
                    // Committed before the count check so that initView, when it runs from here,
                    // reads these values.
                    edit.commit();

                    // Build the screen once every child's permissions have arrived
                    childCount--;
                    if (childCount == 0) {
                        initView();
                    }

                }

                @Override
                public void onError(String message, int code) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only changes made through the pickers trigger an upload; opening and closing the screen
        // sends nothing.
        if (hasChanged) {
            postUpdate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home opens SettingsActivity; other items go to the default handling.
            case android.R.id.home:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
