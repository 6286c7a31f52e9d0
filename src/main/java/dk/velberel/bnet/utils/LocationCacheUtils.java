/*
 * Records when a location was entered, exited or notified, storing millisecond timestamps in the
 * LOCATION_STATUS shared preferences file, and reads them back as dates. Each key is built by
 * getPreferenceKey from one of three status constants and a location key, so saving and reading
 * must use the same location key. cleanLocationSharedPreference prunes entries for locations no
 * longer listed. One shared instance is handed out by getInstance.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.CommonHelpers;

import dk.velberel.bnet.geofence.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationCacheUtils {
    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static LocationCacheUtils self;
    private final String ENTERED_LOCATION_PREFERENCE_KEY = "ENTERED_LOCATION";
    private final String EXIT_LOCATION_PREFERENCE_KEY = "EXIT_LOCATION";
    private final String NOTIFICATION_LOCATION_PREFERENCE_KEY = "NOTIFICATION_LOCATION";
    private final Context mContext;

    private LocationCacheUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Builds a new set of the three status types, used to rebuild every key a listed location may
     * own.
     */
    private Set<String> getAllStatusTypeConstantsAsSet() {
        HashSet<String> hashSet = new HashSet<String>();
        hashSet.add(ENTERED_LOCATION_PREFERENCE_KEY);
        hashSet.add(EXIT_LOCATION_PREFERENCE_KEY);
        hashSet.add(NOTIFICATION_LOCATION_PREFERENCE_KEY);
        return hashSet;
    }

    private Date getFromSharedPreference(String locationItemKey, String locationStatusType) {
        String locationStatusPath = Constants.SharedPrefs.LOCATION_STATUS;
        SharedPreferences shared = mContext.getSharedPreferences(locationStatusPath, Context.MODE_PRIVATE);
        String key = getPreferenceKey(locationItemKey, locationStatusType);
        long timestamp = shared.getLong(key, 0);
        // A stored 0 and a missing key both read as 0, so both come back as null, meaning never
        // recorded.
        if (timestamp == 0) {
            return null;
        }
        return new Date(timestamp);
    }


    public static LocationCacheUtils getInstance(Context context) {
        if (self == null) {
            // Only the first caller's context is stored; contexts passed in later calls are
            // ignored.
            self = new LocationCacheUtils(context);
        }
        return self;
    }

    private String getPreferenceKey(String locationKey, String locationStatusType) {
        // The key is built from the status type, "_" and the location key, in that order.
        return CommonHelpers.concat(locationStatusType, "_", locationKey);
    }

    private void saveAsSharedPreference(String key, String locationStatusType) {
        String locationStatusPath = Constants.SharedPrefs.LOCATION_STATUS;
        SharedPreferences shared = mContext.getSharedPreferences(locationStatusPath, Context.MODE_PRIVATE);
        key = getPreferenceKey(key, locationStatusType);
        // Current wall-clock time in milliseconds; a later save for the same key overwrites the
        // earlier value.
        Long timestamp = Calendar.getInstance().getTime().getTime();
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // value.
        shared.edit().putLong(key, timestamp).apply();
    }

    public void cleanLocationSharedPreference(List<String> existingLocKeys) {
        Set<String> statusConstants = getAllStatusTypeConstantsAsSet();
        String locationStatusPath = Constants.SharedPrefs.LOCATION_STATUS;
        SharedPreferences shared = mContext.getSharedPreferences(locationStatusPath, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = shared.edit();
        String key;
        boolean canDelete;
        // Each stored entry is compared with every location key combined with each of the three
        // statuses. An empty list removes every entry in the file.
        for (Map.Entry<String, ?> entry : shared.getAll().entrySet()) {
            canDelete = true;
            for (String locKey : existingLocKeys) {
                for (String statusKey : statusConstants) {
                    key = getPreferenceKey(locKey, statusKey);
                    if (entry.getKey().equals(key)) {
                        canDelete = false;
                    }
                }
            }

            if (canDelete) {
                sharedPreferencesEditor.remove(entry.getKey());
            }
        }
        // All removals are committed together in one asynchronous apply.
        sharedPreferencesEditor.apply();
    }

    public Date getLocationEnteredTime(String locationKey) {
        return getFromSharedPreference(locationKey, ENTERED_LOCATION_PREFERENCE_KEY);
    }

    public Date getLocationExitTime(String locationKey) {
        return getFromSharedPreference(locationKey, EXIT_LOCATION_PREFERENCE_KEY);
    }

    public Date getLocationNotificationTime(String locationKey) {
        return getFromSharedPreference(locationKey, NOTIFICATION_LOCATION_PREFERENCE_KEY);
    }

    public void saveLocationEnteredTime(String locationKey) {
        saveAsSharedPreference(locationKey, ENTERED_LOCATION_PREFERENCE_KEY);
    }

    public void saveLocationExitTime(String locationKey) {
        saveAsSharedPreference(locationKey, EXIT_LOCATION_PREFERENCE_KEY);
    }

    public void saveLocationNotificationTime(String locationKey) {
        saveAsSharedPreference(locationKey, NOTIFICATION_LOCATION_PREFERENCE_KEY);
    }
}
