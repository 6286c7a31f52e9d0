package dk.velberel.bnet.api;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.utils.LocationCacheUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's Application: its locale, whether one of its screens is visible, and the
 * children's location statuses that the geofences and beacons report.
 */
public class ApplicationContext extends Application {

    private static final String PREF_LOCALE = "pref_locale";

    /**
     * Set in onCreate. Before the Application has been created, getInstance returns null and
     * getAppContext throws.
     */
    private static ApplicationContext instance;
    /**
     * Holds only the latest resume or pause. There is no count of visible screens.
     */
    private static boolean activityVisible;
    /**
     * Keyed by child id. A child without an entry reads as outside.
     */
    private static final Map<Integer, Boolean> childGeofencingStatus = new ConcurrentHashMap<>();
    private static final Map<Integer, Boolean> childBeaconStatus = new ConcurrentHashMap<>();

    /** Drawer items shown only when the customer's configuration enables them (Config.additionItemIds). */
    public final List<Integer> addtionModules = Arrays.asList(R.id.nav_relaylogs, R.id.nav_user_feedback);

    /**
     * A plain HashSet, so every access goes through the synchronized methods below.
     */
    private final Set<Integer> currentInstitutions = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * @return the language chosen in the settings ("da", "en-gb" ...); null while none is chosen.
     */
    public Locale getLocale() {
        String code = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LOCALE, null);
        if (code == null || code.isEmpty()) {
            return null;
        }
        // Splits on '-' or '_'. For example, "en-gb" gives Locale("en", "GB") and "da" gives
        // Locale("da"). Parts after the second are ignored.
        String[] parts = code.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1].toUpperCase(Locale.ROOT)) : new Locale(parts[0]);
    }

    public void updateLocale(String languageCode) {
        // apply writes to disk in the background, but getLocale sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PREF_LOCALE, languageCode).apply();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Keeps a status entry for each of the given children (new ones outside) and drops those of other children.
     */
    public static void initLocationListsWithChildren(List<Child> children) {
        Set<Integer> ids = new HashSet<>();
        for (Child child : children) {
            ids.add(child.id);
            // putIfAbsent keeps the status of a child that is already known.
            childGeofencingStatus.putIfAbsent(child.id, false);
            childBeaconStatus.putIfAbsent(child.id, false);
        }
        // Removing through keySet drops the entries of children no longer listed. An empty list
        // clears both maps.
        childGeofencingStatus.keySet().retainAll(ids);
        childBeaconStatus.keySet().retainAll(ids);
    }

    public static void addChildGeofencingStatus(int childId, boolean isInside) {
        childGeofencingStatus.put(childId, isInside);
    }

    public static boolean getChildGeofencingStatus(int childId) {
        // Boolean.TRUE.equals turns a missing entry into false.
        return Boolean.TRUE.equals(childGeofencingStatus.get(childId));
    }

    public static void addChildBeaconStatus(int childId, boolean isInside) {
        childBeaconStatus.put(childId, isInside);
    }

    public static boolean getChildBeaconStatus(int childId) {
        return Boolean.TRUE.equals(childBeaconStatus.get(childId));
    }

    /** Logs the time a geofence (key child_institution) was entered or left. */
    public static void addGeofencingTime(String geofenceKey, boolean entered) {
        // The same as addLocationTime, with the arguments in the other order.
        addLocationTime(entered, geofenceKey);
    }

    /** Logs the time a location (geofence or beacon, by its key) was entered or left. */
    public static void addLocationTime(boolean entered, String locationKey) {
        LocationCacheUtils cache = LocationCacheUtils.getInstance(getAppContext());
        if (entered) {
            cache.saveLocationEnteredTime(locationKey);
        } else {
            cache.saveLocationExitTime(locationKey);
        }
    }

    /** Logs the time a check-in notification was sent for a location. */
    public static void addLocationNotification(String locationKey) {
        LocationCacheUtils.getInstance(getAppContext()).saveLocationNotificationTime(locationKey);
    }

    public synchronized void addCurrentInstitution(int institutionId) {
        currentInstitutions.add(institutionId);
    }

    public synchronized void removeCurrentInstitution(int institutionId) {
        currentInstitutions.remove(institutionId);
    }

    /** @return true if the phone is inside a geofence of the institution. */
    public synchronized boolean isInInstitution(int institutionId) {
        return currentInstitutions.contains(institutionId);
    }
}
