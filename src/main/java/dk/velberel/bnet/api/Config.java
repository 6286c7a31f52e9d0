package dk.velberel.bnet.api;

import android.util.SparseBooleanArray;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.models.nemplads.strategies.LastOfMonthResignationEndDateStrategy;
import dk.velberel.bnet.models.nemplads.strategies.LastOr15thOfMonthResignationEndDateStrategy;
import dk.velberel.bnet.models.nemplads.strategies.ResignationEndDateStrategy;

import java.util.Locale;

/**
 * The app's settings, read by the screens. The customer's settings are set from the server's
 * configuration dictionary by {@link dk.velberel.bnet.utils.ConfigUtils#handleConfigParametersFromDisctionary},
 * the menu's item ids from the children's features by MoreMenuManager.
 */
public class Config {

    /** Dates and weeks follow the Danish calendar (weeks start on Monday). */
    public static Locale locale = new Locale("da", "DK");

    /** Set by the new login screen, which logs the user out when the app is closed. */
    public static boolean hasNewLogin = false;
    public static boolean hasNemId = true;
    public static boolean hasSettings = true;

    /** Ids of the drawer items and quick actions the user's features give access to. */
    public static int[] itemIds = new int[0];
    /** Ids of the additional modules the customer has specifically enabled. */
    public static int[] additionItemIds = new int[0];
    /** Which settings headers are shown, by header id. */
    public static SparseBooleanArray headerBoolArray = new SparseBooleanArray();

    // The customer's settings, named as the keys of the server's configuration
    public static boolean role_has_media_download = false;
    public static boolean role_has_nemplads_availability_notification = false;
    public static boolean has_nav_contact_info_generic = false;
    public static boolean client_has_about_html_version = false;
    public static String client_help_center_url = "";
    public static String client_translation_key_contactbook = "contact_book_title";
    /**
     * An empty or unknown value selects the last-of-month rule.
     */
    public static String nemplads_resignation_end_date_strategy = "";

    public static boolean hasBeacons = false;
    public static boolean hasEmailNotifications = false;
    public static boolean hasNotificationCheckinSection = false;
    public static boolean hasMealPlan = false;
    public static boolean hasNemplads = false;
    public static boolean vacationPeriods = false;

    public static String sepaIdentificationNumber = "";
    public static String sepaPaymentDeadline = "";

    /**
     * @return the screen the main activity opens with: the feed.
     */
    public static Fragment getStartFragment(BNetActivity activity) {
        // The activity is not used. The start screen is always the feed.
        return FeedFragment.newInstance();
    }

    /**
     * @return the rule a resignation's end date must follow in Nemplads self service.
     */
    public static ResignationEndDateStrategy getResignationEndDateStrategy() {
        // Calling equals on the constant keeps a null setting from throwing.
        if ("last_or_15th_of_month".equals(nemplads_resignation_end_date_strategy)) {
            return new LastOr15thOfMonthResignationEndDateStrategy();
        }
        return new LastOfMonthResignationEndDateStrategy();
    }
}
