/*
 * Maps the server's string-valued configuration dictionary into static Config fields and builds
 * the map of visible settings headers from the profile and Config. It also rebuilds each child's
 * geofence and beacon presence flags in ApplicationContext from the location cache.
 * prepareSettingsHeaderList reads Config.client_help_center_url, so its help-center entry follows
 * whatever handleConfigParametersFromDisctionary last stored. A child counts as present only when
 * an entry was recorded today with no exit after it.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.BeaconModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Turns the server's configuration into the app's {@link Config}, and restores the
 * children's location statuses.
 */
public class ConfigUtils {

    /**
     * The features a customer or a child can have; each is a key of the configuration
     * dictionaries (Profile's and Child's AppConfigurationSettings) with the value "true" or "false".
     */
    public enum CustomerFeatureType {
        AUTO_TROANSLATION("auto_translation"),
        BULLITIN("bulletin"),
        CALENDAR("calendar"),
        CHECKIN_MESSAGE("checkin_message"),
        CHECKIN_OUT("checkin_out"),
        CHILD_ACCESS_MANAGEMENT("child_access_management"),
        CHILD_CONTACT("child_contact"),
        CHILD_REPPORT("child_report"),
        CONTRACT_HOURS("contract_hours"),
        contract_signing("contract_signing"),
        GALLERY("gallery"),
        GPS_CHECKIN("gps_checkin"),
        HOLIDAY_PERIODS("holiday_periods"),
        ILLNESS("illness"),
        INDEXCARD("indexcard"),
        MESSENGER("messenger"),
        NEMPOST("nempost"),
        PERMISSION("permission"),
        PLAYDATE("playdate"),
        PORTFOLIO("portfolio"),
        PROFILE_IMAGE("profile_image"),
        SEPA("sepa"),
        TERMINATION_CONTRACT("termination_contract"),
        TIME_MANAGEMENT("time_management"),
        USER_FEEDBACK("user_feedback"),
        VACATION("vacation"),
        VACCINATION_DOCUMENTATION("vaccination_documentation"),
        VOUCHER("voucher");

        private final String configKey;

        CustomerFeatureType(String configKey) {
            this.configKey = configKey;
        }

        public String getConfigKey() {
            return configKey;
        }
    }

    /**
     * A missing key or an empty value gives the default; any other text is true only when it
     * equals "true" ignoring case, so "yes" or "1" read as false.
     */
    private static boolean getBoolean(Map<String, String> dictionary, String key, boolean defaultValue) {
        String value = dictionary.get(key);
        return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * Unlike getBoolean, an empty string is kept as a value; only a missing key or a null value
     * falls back to the default.
     */
    private static String getString(Map<String, String> dictionary, String key, String defaultValue) {
        String value = dictionary.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Sets the customer's settings in {@link Config} from the configuration dictionary of the
     * profile (keys missing from it give the settings' defaults).
     */
    public static void handleConfigParametersFromDisctionary(Map<String, String> dictionary, Context context) {
        // Every field is reassigned on each call, so a key that is gone from the dictionary resets
        // its setting to the default instead of keeping the earlier value.
        Config.role_has_media_download = getBoolean(dictionary, "role_has_media_download", false);
        Config.role_has_nemplads_availability_notification = getBoolean(dictionary, "role_has_nemplads_availability_notification", false);
        Config.has_nav_contact_info_generic = getBoolean(dictionary, "has_nav_contact_info_generic", false);
        Config.client_has_about_html_version = getBoolean(dictionary, "client_has_about_html_version", false);
        Config.client_help_center_url = getString(dictionary, "client_help_center_url", "");
        Config.client_translation_key_contactbook = getString(dictionary, "client_translation_key_contactbook", "contact_book_title");
        Config.nemplads_resignation_end_date_strategy = getString(dictionary, "nemplads_resignation_end_date_strategy", "");

        // has_settings is the only flag here that defaults to true, so settings stay on when the
        // key is absent.
        Config.hasSettings = getBoolean(dictionary, "has_settings", true);
        Config.hasBeacons = getBoolean(dictionary, "has_beacons", false);
        Config.hasEmailNotifications = getBoolean(dictionary, "has_email_notifications", false);
        Config.hasNotificationCheckinSection = getBoolean(dictionary, "has_notification_checkin_section", false);
        Config.hasMealPlan = getBoolean(dictionary, "has_meal_plan", false);
        Config.hasNemplads = getBoolean(dictionary, "has_nemplads", false);
        Config.vacationPeriods = getBoolean(dictionary, "has_vacation_periods", false);

        Config.sepaIdentificationNumber = getString(dictionary, "sepa_identification_number", "");
        Config.sepaPaymentDeadline = getString(dictionary, "sepa_payment_deadline", "");

        // The additional modules (ApplicationContext.addtionModules) are shown only when enabled here
        List<Integer> additions = new ArrayList<>();
        if (getBoolean(dictionary, "has_nav_relaylogs", false)) {
            additions.add(R.id.nav_relaylogs);
        }
        if (getBoolean(dictionary, "has_nav_user_feedback", false)) {
            additions.add(R.id.nav_user_feedback);
        }
        // A fresh array sized to the enabled ids, in the fixed order relay logs then user
        // feedback; e.g. only has_nav_user_feedback "true" gives a one-element array holding
        // R.id.nav_user_feedback, and neither gives an empty array rather than null.
        Config.additionItemIds = new int[additions.size()];
        for (int i = 0; i < additions.size(); i++) {
            Config.additionItemIds[i] = additions.get(i);
        }
    }

    /**
     * Fills the given array with the settings headers the user has, and makes it {@link Config#headerBoolArray}.
     */
    public static void prepareSettingsHeaderList(SparseBooleanArray headers) {
        Profile profile = Profile.getInstance();
        headers.put(R.id.pref_header_general, true);
        headers.put(R.id.pref_header_notifications, true);
        headers.put(R.id.pref_header_profile, true);
        // Feature-dependent headers take the profile's answer for the matching feature type, while
        // general, notifications, profile, about and FAQ are always shown.
        headers.put(R.id.pref_header_contact_permissions, profile.doesAnyChildHasAccess(CustomerFeatureType.CHILD_CONTACT));
        headers.put(R.id.pref_header_checkin_pincode, profile.doesAnyChildHasAccess(CustomerFeatureType.CHECKIN_OUT));
        // The check-in notification header also appears without the GPS check-in feature when the
        // profile has at least one beacon.
        headers.put(R.id.pref_header_checkin_notification,
                profile.doesAnyChildHasAccess(CustomerFeatureType.GPS_CHECKIN) || !profile.getAllBeacons().isEmpty());
        // Hidden when the profile has no terms-of-service id, null or empty.
        headers.put(R.id.pref_header_terms, !TextUtils.isEmpty(profile.termsOfServiceId));
        headers.put(R.id.pref_header_about, true);
        headers.put(R.id.pref_header_faq, true);
        // An empty help-center URL, the default when the key is missing, hides this header.
        headers.put(R.id.pref_header_help_center, !TextUtils.isEmpty(Config.client_help_center_url));
        // The caller's array itself is stored, so later changes to it show through
        // Config.headerBoolArray.
        Config.headerBoolArray = headers;
    }

    /**
     * @return true if the location with the given key was entered today and not left since.
     */
    private static boolean isInsideToday(LocationCacheUtils cache, String locationKey) {
        // Without a recorded entry the location counts as outside, whatever the exit time.
        Date entered = cache.getLocationEnteredTime(locationKey);
        if (entered == null) {
            return false;
        }
        Date exited = cache.getLocationExitTime(locationKey);
        Calendar enteredDay = Calendar.getInstance();
        enteredDay.setTime(entered);
        Calendar today = Calendar.getInstance();
        // Only the entry has to fall on today's calendar day in the device's default calendar;
        // comparing YEAR as well keeps the same day of another year from matching.
        boolean enteredToday = enteredDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && enteredDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        // Inside when no exit is recorded or the recorded exit is before the entry; e.g. entered
        // 08:00 and exited 07:30 gives inside, exited 15:00 gives outside, and an exit at exactly
        // the entry time counts as outside.
        return enteredToday && (exited == null || exited.before(entered));
    }

    /**
     * Restores each child's geofence status from today's entries and exits of its institution.
     */
    public static void setGeofenceStatus(List<Child> children) {
        LocationCacheUtils cache = LocationCacheUtils.getInstance(ApplicationContext.getAppContext());
        for (Child child : children) {
            String key = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);
            // Each child in the list gets an explicit status, false when there was no entry today.
            ApplicationContext.addChildGeofencingStatus(child.id, isInsideToday(cache, key));
        }
    }

    /**
     * Restores each child's beacon status: inside if today it entered one of its institution's beacons and has not left it.
     */
    public static void setBeaconStatus(List<Child> children) {
        LocationCacheUtils cache = LocationCacheUtils.getInstance(ApplicationContext.getAppContext());
        for (Child child : children) {
            boolean inside = false;
            // A child without an institution or without beacon regions is reported as outside.
            if (child.institution != null && child.institution.checkinBeaconRegions != null) {
                for (BeaconModel beacon : child.institution.checkinBeaconRegions) {
                    // Every beacon is checked, but one beacon entered today and not left since is
                    // enough to make the child inside.
                    inside |= isInsideToday(cache, LocationUtils.getBeaconModelKey(beacon));
                }
            }
            ApplicationContext.addChildBeaconStatus(child.id, inside);
        }
    }
}
