/*
 * The main screen after login: a navigation drawer, a floating action menu and one fragment
 * container whose content is swapped as the user moves around. The activity keeps its own
 * fragmentList in step with the support fragment back stack, so back navigation, the checked
 * drawer item and the action-menu visibility all follow the last entry of that list. onCreate and
 * onResume need a loaded Profile (non-zero id); without one the resume layout is shown and, when
 * the intent carries a notification target, the user is logged out with that target forwarded.
 * Each resume registers a receiver for geofence transitions and runs a location-permission flow
 * chosen by Android version, which ends in geofencing and beacon monitoring. Location events
 * update per-child statuses in ApplicationContext and add or remove check-in items in the feed
 * while it is shown, and badge counts fetched from the server are stored in Profile and drawn on
 * drawer items.
 */
package dk.velberel.bnet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.Interfaces.OnBackgroundLocationProminentDisclaimerUserAction;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.area.attendance.old.PickupFragment;
import dk.velberel.bnet.area.feedback.FeedbackListFragment;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningChildListFragment;
import dk.velberel.bnet.area.moremenu.MoreMenuManager;
import dk.velberel.bnet.area.termination.TerminationListFragment;
import dk.velberel.bnet.badges.CustomBadgeView;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fcm.NotificationFragmentHandler;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.fragments.BasisForInvoicingFragment;
import dk.velberel.bnet.fragments.BulletinFragment;
import dk.velberel.bnet.fragments.ChildReportFragment;
import dk.velberel.bnet.fragments.ContactFragment;
import dk.velberel.bnet.fragments.DailyMessageFragment;
import dk.velberel.bnet.fragments.DetailsFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.IllnessFragment;
import dk.velberel.bnet.fragments.NewGalleryFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.fragments.QuestionaireFragment;
import dk.velberel.bnet.fragments.RelaylogFragment;
import dk.velberel.bnet.fragments.SepaFragment;
import dk.velberel.bnet.fragments.VacationFragment;
import dk.velberel.bnet.fragments.VacationPeriodFragment;
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment;
import dk.velberel.bnet.fragments.accessmanagement.UserAccessManagementFragment;
import dk.velberel.bnet.fragments.indexcard.DynamicIndexCardFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.fragments.mail.PostComposerFragment;
import dk.velberel.bnet.fragments.nemplads.NotificationsFragment;
import dk.velberel.bnet.fragments.nemplads.SelfServiceFragment;
import dk.velberel.bnet.fragments.nemplads.TextFragment;
import dk.velberel.bnet.fragments.portfolio.PortfolioListFragment;
import dk.velberel.bnet.fragments.settings.ContactInfoFragment;
import dk.velberel.bnet.fragments.survey.BaseSurveyFragment;
import dk.velberel.bnet.fragments.survey.SurveyFreeTextFragment;
import dk.velberel.bnet.fragments.survey.SurveyMultipleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveyRatingFragment;
import dk.velberel.bnet.fragments.survey.SurveySingleChoiceFragment;
import dk.velberel.bnet.fragments.vaccinationdocumentation.VaccinationDocumentationFormListFragment;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import dk.velberel.bnet.geofence.GeofenceController;
import dk.velberel.bnet.geofence.LocationIntentService;
import dk.velberel.bnet.geofence.NamedGeofence;
import dk.velberel.bnet.menu.helpcenter.HelpCenterFragment;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;
import dk.velberel.bnet.models.nemplads.NemPladsChild;
import dk.velberel.bnet.models.profile.BeaconModel;
import dk.velberel.bnet.models.profile.CheckinGPSRegion;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.ChildBadgeCountModel;
import dk.velberel.bnet.models.profile.Institution;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.reuseable.ChildPickerListFragment;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocationCacheUtils;
import dk.velberel.bnet.utils.LocationUtils;
import dk.velberel.bnet.utils.NBToolbox.BeaconUtil;
import dk.velberel.bnet.utils.Permission.PermissionManager;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.PreferenceUtil;
import dk.velberel.bnet.utils.Security;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Region;
import org.jetbrains.annotations.NotNull;

/**
 * Fragments reach this activity through ActivityCallbackListener and OnDetailsSwitch to push, pop
 * and open detail fragments. The drawer reports item taps through
 * OnNavigationItemSelectedListener, and the floating action buttons report clicks through
 * View.OnClickListener.
 */
public class BNetActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        FeedFragment.OnFragmentInteractionListener,
        OnDetailsSwitch,
        ActivityCallbackListener {
    /**
     * Request code for a screen that returns an ActivityFeedItem under the "result" extra. On
     * RESULT_OK, onActivityResult passes the item to the feed fragment, and also to the details
     * fragment when that is on screen.
     */
    public final static int ACTIVITY_RESULT = 200;
    /**
     * Request code for a screen that returns a ConferenceFeedItem under the "result" extra. On
     * RESULT_OK it is handed to the feed fragment.
     */
    public final static int CONFERENCE_RESULT = 201;
    /**
     * Request code for SettingsActivity, used both from the header settings icon and from the
     * help-center launch. Any result with this code, OK or not, restarts this activity by
     * finishing it and starting its own intent again.
     */
    public final static int SETTINGS_REQUEST_CODE = 202;
    /**
     * Logical back stack: one entry per switchFragment call, and its last element is always
     * currentFragment. initView creates it empty; switchFragment fills it from the fragment
     * manager if it is still null. Every pop in this class removes the last entry here and also
     * pops the manager.
     */
    private List<Fragment> fragmentList;
    /**
     * Dim overlay shown while the floating action menu is expanded. setupOnCreate makes a tap on
     * it collapse the menu.
     */
    private LinearLayout overlayContainer;
    private ProgressBar mProgressBar;
    /**
     * The fragment last pushed or returned to. The geofence receiver, the beacon update and the
     * check-in item methods only act on it after an instanceof FeedFragment check.
     */
    private Fragment currentFragment;
    private NavigationView navigationView;
    private FloatingActionsMenu fabMenu;
    /**
     * Assigned in initView only when the configured start fragment is a FeedFragment.
     * onActivityResult sends updated feed items to it.
     */
    private FeedFragment feedFragment;
    /**
     * Child id reported by childSwitch, 0 until then. It is passed as the "userid" extra to the
     * daily message, illness and vacation activities.
     */
    private int mSelectedChildId = 0;
    /**
     * Becomes true at the end of setupOnCreate. If onCreate returned early because no profile was
     * loaded, onResume runs setupOnCreate the first time a profile is present. Later resumes only
     * refresh badges.
     */
    private boolean setupCalled = false;
    /**
     * Limits the location-settings dialog to one showing per activity instance. See
     * handleSettingsDialog.
     */
    private boolean hasShownLocationSetupDialog = false;

    /**
     * This method is the handler for the incoming messages from the LocationIntentService.class
     * After a trigger from the service class (in case of a geofencing transition) we setup an
     * afferent action. For both possible transitions state we handle the checkin or checkout
     * of central activity log.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // A broadcast without extras is ignored completely.
            Bundle b = intent.getExtras();

            if (b != null) {
                // The transition arrives as a Serializable enum. A missing "institutionId" reads
                // as 0, which matches only children whose institution id is also 0.
                LocationIntentService.Transition transition = (LocationIntentService.Transition) b.getSerializable("transition");
                int institutionId = b.getInt("institutionId");

                // The per-child enter/exit log is updated for every matching child, whatever
                // screen is shown. Check-in items are only touched below, when the feed is
                // visible.
                handleGeofencingStatusTimeLog(transition, institutionId);

                // Check if the currentFragment is the centralActivityLog
                if (currentFragment instanceof FeedFragment) {
                    // selectedUserId of 0 means the feed shows all children. Any other value
                    // limits the update to that one child.
                    int childId = ((FeedFragment) currentFragment).selectedUserId;

                    // If we only care about one child
                    if (childId != 0) {
                        Child child = Profile.getInstance().getChildById(childId);
                        handleGeofenceCheckinItem(transition, child, institutionId);

                    } else {
                        // Here we check if we should handle the geofence status for all children
                        for (Child child : Profile.getInstance().getChildList()) {
                            handleGeofenceCheckinItem(transition, child, institutionId);
                        }
                    }
                }
            }
        }
    };
    /**
     * Created by setupBeaconMonitoring. Each new call unbinds the previous instance before
     * replacing it, and onDestroy unbinds it again when beacons are configured and fine location
     * is granted.
     */
    private BeaconUtil beaconUtil;

    /**
     * Starts the location monitoring, choosing the permission flow by Android version.
     * From Android 10 background location has its own permission, which cannot be requested
     * together with other permissions such as ACCESS_FINE_LOCATION.
     */
    private void beginMonitorRegions() {
        // Q is API 29. Below it only ACCESS_FINE_LOCATION is needed. On 29 and above,
        // ACCESS_BACKGROUND_LOCATION must be declared in the manifest, otherwise none of the
        // branches runs and no geofencing or beacon monitoring is started.
        int currentSDK = android.os.Build.VERSION.SDK_INT;

        if (currentSDK < Build.VERSION_CODES.Q) {
            handleAndroid9LocationPermissions();
        } else if (currentSDK == Build.VERSION_CODES.Q && PermissionManager.doesPermissionExistInManifest(this,
                Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            handleAndroid10LocationPermissions();
        } else if (currentSDK > Build.VERSION_CODES.Q && PermissionManager.doesPermissionExistInManifest(this,
                Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            handleAndroid11LocationPermissions();
        }
    }

    /**
     * Builds a two-button dialog. Confirm opens this app's system details screen through
     * openAppSettings; cancel only dismisses.
     */
    private void buildPermissionDeniedDialog() {
        String title = getString(R.string.permission_disabled_alert_title);
        String message = getString(R.string.permission_disabled_alert_content);
        String confirm = getString(R.string.permission_disabled_alert_confirm);
        String cancel = getString(R.string.permission_disabled_alert_cancel);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, this::openAppSettings)
                .setNegativeButton(cancel, BNetActivity::dismissDialog).show();
    }

    /**
     * Shown when back would leave the last screen. One listener serves both buttons, but only
     * BUTTON_POSITIVE calls finish(); the negative button just lets the dialog close.
     */
    private void checkForClose() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    finish();
            }
        };
        int messageId = R.string.alert_dialog_close_app_message;
        // With the new login flow the prompt is worded as a log-out confirmation instead of a
        // close-app question. The buttons stay the same.
        if (Config.hasNewLogin) {
            messageId = R.string.alert_dialog_log_out_confirm_message;
        }

        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.alert_dialog_close_app_confirm, clickListener)
                .setNegativeButton(R.string.alert_dialog_close_app_deny, clickListener)
                .show();
    }

    /**
     * Offers, at most once, to store the login password encrypted so a fingerprint login can use
     * it later. Each guard below returns silently. The order matters: the SDK check has to come
     * before the fingerprint APIs are touched, because FingerprintManager only exists from API 23.
     */
    private void checkForPasswordStorage() {
        // Do nothing if the API is less than 23 due to lacking features
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // getSystemService may return null for either service, so both are null-checked before
        // use.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

        if (keyguardManager == null)
            return;

        // Without a secure lock screen (PIN, pattern or password) the device cannot hold
        // fingerprint-protected keys, so no offer is made.
        if (!keyguardManager.isKeyguardSecure()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Check that fingerprint hardware exists and that fingerprints have been enrolled on the phone
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            return;
        }

        // If we made it here, then we know that we have access to the fingerprintManager and that it has been setup
        // Check with the user if they want to store their login info
        final String username = getIntent().getStringExtra("username");
        final String password = getIntent().getStringExtra("password");
        if(password == null)
            return;

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "fingerprintHasBeenAsked" is written by either dialog answer, so the question appears at
        // most once. "hasBeenReset" also suppresses the question when it is set.
        final boolean hasBeenAsked = sharedPreferences.getBoolean("fingerprintHasBeenAsked", false);
        final boolean hasBeenReset = sharedPreferences.getBoolean("hasBeenReset", false);

        // All conditions must hold: not asked before, not reset, and both a non-empty password and
        // a non-empty username. For example, username "x" with an empty password produces no
        // dialog.
        if (!hasBeenAsked && !hasBeenReset && password.length() > 0 && username != null && username.length() > 0) {
            String dialogMessage = String.format(getString(R.string.alert_dialog_save_fingerprint_login_data), username);

            ViewUtils.showQuestionDialog(this, dialogMessage, new ViewUtils.QuestionResponse() {
                @Override
                public void positive() {
                    Security security = Security.getInstance(BNetActivity.this);
                    // The password is encrypted under the key alias "password_key". The ciphertext
                    // and the plain username are stored with synchronous commits before the flag
                    // marks the question as answered.
                    String encrypted = security.encryptString("password_key", password);
                    sharedPreferences.edit().putString("encrypted_password", encrypted).commit();
                    sharedPreferences.edit().putString("username_storage", username).commit();
                    sharedPreferences.edit().putBoolean("fingerprintHasBeenAsked", true).commit();
                }

                @Override
                public void negative() {
                    // Declining still sets the flag, so the user is not asked again on the next
                    // launch.
                    sharedPreferences.edit().putBoolean("fingerprintHasBeenAsked", true).commit();
                }
            });
        }
    }

    /**
     * Checks device location settings, but only for customers that use GPS check-in or have at
     * least one beacon. Those features need the high-accuracy location mode.
     */
    private void checkIfNotificationModeIsEnabled() {
        // If the customer is using GPS badge check-in OR beacon checkin then ask user for correct setup before starting the app.
        Boolean isGpsCheckinConfigured = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.GPS_CHECKIN);
        Boolean areBeaconsConfigured = Profile.getInstance().getAllBeacons().size() > 0;

        if (areBeaconsConfigured || isGpsCheckinConfigured) {
            // Stays 0 if the setting cannot be read. The catch then shows the dialog, and the
            // check below calls handleSettingsDialog again, which does nothing because the flag
            // was already set.
            int locationMode = 0;
            String message = getString(R.string.alert_dialog_location_not_set_up_correctly_message);
            String title = getString(R.string.alert_dialog_location_not_set_up_correctly_header);
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                handleSettingsDialog(title, message, "ask_gps_question_new");
            }

            // Any mode other than high accuracy, including battery-saving or device-only, triggers
            // the settings dialog under the preference key "ask_gps_question_new".
            if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                handleSettingsDialog(title, message, "ask_gps_question_new");
            }
        }
    }

    /**
     * Checks only fine location. onDestroy uses this to decide whether the beacon helper should be
     * unbound.
     */
    private boolean checkLocationPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * This method acts as the consumer of policies regarding the App's terms of agreement.
     * In case of the terms of agreement never being accepted before, it invokes
     * the {@link dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog} class to display
     * the terms to the user. Accepting is posted to the server; if that fails the user is logged out.
     */
    private void checkTermsOfAgreementStatus() {
        // All values are captured up front as finals, because the accept callback runs later,
        // after the user taps the dialog.
        final TermsOfAgreementDialog alert = new TermsOfAgreementDialog();
        final String termsOfServiceId = Profile.getInstance().termsOfServiceId;
        final String termsOfServiceText = Profile.getInstance().termsOfServiceText;
        final boolean statusOfCurrentTerms = Profile.getInstance().conditionsOfUseAcceptedStatus;
        final int userId = Profile.getInstance().id;

        // Every path ends in handlePresentHelpcenter, so the help-center check always runs after
        // the terms question has been settled. The settings header flag for the terms entry is set
        // to match.
        if (!statusOfCurrentTerms) {
            // A missing or empty terms id or text means nothing can be shown or accepted. The
            // terms header is hidden and no dialog appears.
            if (termsOfServiceId == null || termsOfServiceId.isEmpty() || termsOfServiceText == null || termsOfServiceText.isEmpty()) {
                Config.headerBoolArray.put(R.id.pref_header_terms, false);
                handlePresentHelpcenter();
            } else {
                alert.showTermsOfServiceDialog(this, termsOfServiceText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acceptance is posted with the profile's user id and the id of the terms
                        // that were shown. The dialog stays open until the server answers.
                        new VolleyFeedHandles(BNetActivity.this).postTermsOfAgreementAccept(userId, termsOfServiceId, new NetworkListener<String>() {
                            @Override
                            public void onError(String error, int statusCode) {
                                // If acceptance cannot be saved, the dialog closes and the user is
                                // logged out. The help-center check is still called afterwards.
                                alert.dismissAlert();
                                ViewUtils.logUserOut(BNetActivity.this);
                                handlePresentHelpcenter();
                            }

                            @Override
                            public void acceptResponse(String response) {
                                // Local state is updated only after the server confirms, so the
                                // dialog appears again on the next start if the post fails.
                                Config.headerBoolArray.put(R.id.pref_header_terms, true);
                                Profile.getInstance().conditionsOfUseAcceptedStatus = true;
                                alert.dismissAlert();
                                handlePresentHelpcenter();
                            }
                        });
                    }
                });
            }
        } else {
            Config.headerBoolArray.put(R.id.pref_header_terms, true);
            handlePresentHelpcenter();
        }
    }

    /**
     * Clean the SharedPreference that holds location entries, keeping only the keys of the
     * current children's beacons and institution geofences.
     */
    private void cleanGeofenceSharedPreference() {
        // Builds the set of keys that should survive, then lets LocationCacheUtils drop every
        // other stored location entry. Each child is read through child.institution, so every
        // child in the list needs a non-null institution here.
        List<Child> childList = Profile.getInstance().getChildList();
        ArrayList<String> keys = new ArrayList<>();

        for (Child child : childList) {
            List<BeaconModel> beacons = child.institution.checkinBeaconRegions;
            if (beacons != null && !beacons.isEmpty()) {
                for (BeaconModel beaconModel : beacons) {
                    // One key per beacon region of the child's institution, built by the same
                    // LocationUtils helper used elsewhere for beacon entries.
                    keys.add(LocationUtils.getBeaconModelKey(beaconModel));
                }
            }

            // Same key builder as handleGeofencingStatusTimeLog, so enter/exit times already
            // logged for current children are kept. The key is built from child.InstitutionId, not
            // from child.institution.
            String checkinKey = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);
            keys.add(checkinKey);
        }

        LocationCacheUtils.getInstance(this).cleanLocationSharedPreference(keys);
    }

    /**
     * Wires the drawer to this activity and lets MoreMenuManager set item titles and configure the
     * view. setNavMenuTitles runs on the menu before configNavigation receives the whole view.
     */
    private void configNavData() {
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list removes the default icon tinting, so menu icons keep their own colours.
        navigationView.setItemIconTintList(null);
        Menu nav_Menu = navigationView.getMenu();

        MoreMenuManager.Companion.setNavMenuTitles(nav_Menu, this);
        MoreMenuManager.Companion.configNavigation(navigationView);
    }

    /**
     * Fetch the badge counts for all children of the profile
     */
    private void fetchBadgeData() {
        // One request covers the profile and all of its children. The ids are sent in the order of
        // the profile's child list.
        List<Child> children = Profile.getInstance().getChildList();
        ArrayList<Integer> childIds = new ArrayList<>();
        for (Child child : children) {
            childIds.add(child.id);
        }

        new VolleyFeedHandles(BNetActivity.this).getBadgesCount(Profile.getInstance().id, childIds,
                new NetworkListener<ParentBadgeCountModel>() {
                    // Failures are ignored. The badges keep whatever counts Profile already held,
                    // possibly none.
                    @Override
                    public void onError(String error, int statusCode) {

                    }

                    @Override
                    public void acceptResponse(ParentBadgeCountModel response) {
                        // A null body is treated like an error and leaves the stored counts
                        // unchanged.
                        if (response != null) {
                            // Store response in profile
                            Profile.getInstance().setBadgeCounts(response);

                            // Set up the badges for everything
                            setupBadges();
                        }
                    }
                });
    }

    /**
     * Reuses the first FeedFragment already in the logical stack, so returning to the feed from
     * the drawer does not build a new one. Only when none is present is a fresh instance created.
     */
    private FeedFragment getFeedFragment() {
        for (Fragment frag : fragmentList) {
            if (frag instanceof FeedFragment) {
                return (FeedFragment) frag;
            }
        }

        return FeedFragment.newInstance();
    }

    /**
     * Returns each NemPlads child's first whitespace-separated word, in list order, so a dialog
     * index maps straight back to nemPladsChildList. For example, "First Middle Last" becomes
     * "First".
     */
    private List<String> getStringNames() {
        ArrayList<String> strings = new ArrayList<>();
        for (NemPladsChild c : Profile.getInstance().nemPladsChildList) {
            String[] aStringlist = c.Name.split("\\s+");
            strings.add(aStringlist[0]);
        }

        return strings;
    }

    /**
     * Handles the location permission flow on Android 10.
     * The prominent disclaimer is shown once before the background location permission
     * is requested together with fine location.
     */
    private void handleAndroid10LocationPermissions() {
        // The flag is saved before the disclaimer is shown. The disclaimer therefore appears once
        // per install, even if the user rejects it or leaves the app.
        Boolean hasProminentDisclaimerBeenPresented = PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this);

        if (!Boolean.TRUE.equals(hasProminentDisclaimerBeenPresented)) {

            PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this);

            AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {
                @Override
                public void disclaimerAccepted() {
                    // Re-entering after acceptance now takes the else branch, because the flag is
                    // already saved, and moves on to the permission checks.
                    handleAndroid10LocationPermissions();
                }

                @Override
                public void disclaimerRejected() {

                }
            });
        } else {
            // Rationale flags are true only after the user has denied a permission without
            // choosing "don't ask again". They decide whether a repeated request is worthwhile.
            Boolean shouldShowFineLocationPermissionRationale = PermissionManager.shouldShowRatinalForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            Boolean shouldShowBackgroundLocationPermissionRationale = PermissionManager.shouldShowRatinalForPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            Boolean isFineLocationPermissionGranted = PermissionManager.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);
            Boolean isBackgroundPermissionGranted = PermissionManager.isPermissionGranted(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            // With both permissions granted, geofencing starts from the first child, and beacon
            // monitoring starts when beacons are configured.
            if (isFineLocationPermissionGranted && isBackgroundPermissionGranted) {
                startGeofencing(0);
                if (Config.hasBeacons) {
                    setupBeaconMonitoring();
                }
            } else {
                // With neither permission granted, both are requested together under request code
                // 562 the first time. Later they are requested again only while the system says a
                // rationale should be shown.
                if (!isBackgroundPermissionGranted && !isFineLocationPermissionGranted) {

                    Boolean hasShownPermissionInfoOnce = PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_API29_PERMISSIONS, this);

                    if (!Boolean.TRUE.equals(hasShownPermissionInfoOnce)) {

                        PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_API29_PERMISSIONS, this);

                        PermissionManager.checkLocationPermissionAPI29(this, this, 562);
                    } else if (shouldShowBackgroundLocationPermissionRationale || shouldShowFineLocationPermissionRationale) {
                        PermissionManager.checkLocationPermissionAPI29(this, this, 562);
                    }
                } else {
                    // Exactly one of the two permissions is granted. In that case only a one-time
                    // advice dialog about background location is shown, and no request is made.
                    Boolean hasPermissionBeenAdviced = PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this);

                    if (!Boolean.TRUE.equals(hasPermissionBeenAdviced)) {
                        PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this);
                        AlertManager.showPermissionAdviceBackgroundLocation(this);
                    }
                }
            }
        }

    }

    /**
     * Handles the location permission flow on Android 11 and later.
     * The prominent disclaimer is shown once; after that the background location
     * permission is requested on its own, or advice is shown when a rationale is due.
     */
    private void handleAndroid11LocationPermissions(){
        // Same once-only disclaimer gate as the Android 10 flow. It is saved before showing, and
        // acceptance re-enters this method.
        Boolean hasProminentDisclaimerBeenPresented = PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this);

        if (!Boolean.TRUE.equals(hasProminentDisclaimerBeenPresented)) {

            PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this);

            AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {
                @Override
                public void disclaimerAccepted() {
                    handleAndroid11LocationPermissions();
                }

                @Override
                public void disclaimerRejected() {

                }
            });
        } else {

            // Both fine and background location are needed before geofencing starts from child 0
            // and beacon monitoring is considered.
            if(PermissionManager.Companion.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    && PermissionManager.Companion.isPermissionGranted(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                startGeofencing(0);
                if (Config.hasBeacons) {
                    setupBeaconMonitoring();
                }
            } else {

                // When the system wants a rationale for background location, a one-time advice
                // dialog is shown instead of a request. Otherwise the request goes through
                // PermissionManager with request code 561.
                Boolean shouldShowRationaleAPI30 = PermissionManager.shouldShowRatinalForPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                if(shouldShowRationaleAPI30){
                    Boolean hasPermissionBeenAdviced = PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this);

                    if (!Boolean.TRUE.equals(hasPermissionBeenAdviced)) {
                        PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this);
                        AlertManager.showPermissionAdviceBackgroundLocation(this);
                    }
                } else {
                    PermissionManager.checkBackgroundLocationPermissionAPI30(this, this, 561);
                }
            }
        }
    }

    /**
     * Android 9 and lower have no separate background permission, so fine location alone decides
     * whether monitoring can start.
     */
    private void handleAndroid9LocationPermissions() {
        Boolean locationPermissionGranted = PermissionManager.Companion.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (locationPermissionGranted) {
            startGeofencing(0);
            if (Config.hasBeacons) {
                setupBeaconMonitoring();
            }
        } else {
            // The rationale flag is false both before the first request and after "don't ask
            // again". In either case the disclaimer is shown and, on acceptance, fine location is
            // requested with code 558. When the rationale flag is true, nothing is shown.
            Boolean shouldShowRationale = PermissionManager.shouldShowRatinalForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!shouldShowRationale) {
                AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {
                    @Override
                    public void disclaimerAccepted() {
                        PermissionManager.checkLocationPermissionAPI28(BNetActivity.this, BNetActivity.this, 558);
                    }

                    @Override
                    public void disclaimerRejected() {
                        // We ignore this action!
                    }
                });
            }
        }
    }

    /**
     * Acts only when the child's institution matches the one in the broadcast. ENTER marks the
     * child as inside the geofence and adds its check-in item; EXIT marks it outside and removes
     * the item. Any other transition value changes nothing.
     */
    private void handleGeofenceCheckinItem(LocationIntentService.Transition transition, Child child, int institutionId) {
        int currentInstitutionId = child.institution.InstitutionId;
        if (currentInstitutionId == institutionId) {
            if (transition == LocationIntentService.Transition.ENTER) {

                // Notify the app that the user has entered a geofencing area
                ApplicationContext.addChildGeofencingStatus(child.id, true);
                insertCheckInItem(child);
            } else if (transition == LocationIntentService.Transition.EXIT) {

                ApplicationContext.addChildGeofencingStatus(child.id, false);
                removeCheckInItem(child);
            }
        }
    }

    /**
     * Iterates the profile's childList field directly and matches on child.InstitutionId. Every
     * child of the institution gets an entry under its child-plus-institution key, with true for
     * ENTER and false for EXIT.
     */
    private void handleGeofencingStatusTimeLog(LocationIntentService.Transition transition, int institutionId) {
        List<Child> childList = Profile.getInstance().childList;
        for (Child child : childList) {
            int currentInstitutionId = child.InstitutionId;
            if (currentInstitutionId == institutionId) {
                if (transition == LocationIntentService.Transition.ENTER) {

                    // Add geofencing time item to keep track in shared preference
                    String geofenceKey = LocationUtils.getGeofenceKey(child.id, currentInstitutionId);
                    ApplicationContext.addGeofencingTime(geofenceKey, true);

                } else if (transition == LocationIntentService.Transition.EXIT) {

                    String geofenceKey = LocationUtils.getGeofenceKey(child.id, currentInstitutionId);
                    ApplicationContext.addGeofencingTime(geofenceKey, false);
                }
            }
        }
    }

    /**
     * Opens the help center once, when a help center url is configured.
     */
    private void handlePresentHelpcenter() {
        // Does nothing when no help-center URL is configured. Otherwise SettingsActivity is opened
        // directly on HelpCenterFragment, once per install, because the shown flag is saved right
        // after launching.
        if (!TextUtils.isEmpty(Config.client_help_center_url)) {
            Boolean hasShownHelpCenter = PreferenceUtil.Companion.hasShowHelpCenter(this);
            if (!hasShownHelpCenter) {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, HelpCenterFragment.class.getName());
                // Started with SETTINGS_REQUEST_CODE, so returning from the help center restarts
                // this activity through onActivityResult.
                startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                PreferenceUtil.Companion.saveHasShownHelpCenter(this);
            }
        }
    }

    /**
     * Shows the settings dialog only on the first call per activity instance. The key is passed
     * through to ViewUtils.
     */
    private void handleSettingsDialog(String title, String message, String key) {
        if (!hasShownLocationSetupDialog) {
            ViewUtils.showSettingsDialog(this, title, message, key);
            hasShownLocationSetupDialog = true;
        }
    }

    /**
     * Static so any activity can call it. It needs a view only to obtain a window token for the
     * input method manager.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Creates the "default" channel that sendNotification posts to. On Android 8 and later a
     * notification on a channel that does not exist is not shown.
     */
    private void initChannels() {
        // Notification channels are only required from Android SDK 26 and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "default";
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Channel name",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel description");

        // Creating a channel whose id already exists does not add a second one, so running this on
        // every setup is harmless.
        if (notificationManager != null) notificationManager.createNotificationChannel(channel);
    }

    /**
     * Binds each quick-action button to onClick and removes any button whose id is not in the
     * configured item ids. The daily message button is gated by per-child feature access instead.
     * Visibility is set through setFabVisibility, so a menu that is not configured stays GONE.
     */
    private void initFab() {
        fabMenu = findViewById(R.id.multiple_actions);
        setFabVisibility(View.VISIBLE);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Rebuilds the options menu and shows the dim overlay on every expand. expand() is
                // then called once more, 50 ms later, on the main thread.
                invalidateOptionsMenu();
                setOverlayVisibility(true);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fabMenu.expand();
                    }
                }, 50);
            }

            @Override
            public void onMenuCollapsed() {
                invalidateOptionsMenu();
                setOverlayVisibility(false);
            }
        });

        FloatingActionButton buttonCalendar = findViewById(R.id.bnet_header_fab_calendar);
        buttonCalendar.setOnClickListener(this);
        if (!AppConfig.hasItem(buttonCalendar.getId(), Config.itemIds)) {
            fabMenu.removeButton(buttonCalendar);
        }

        FloatingActionButton button = findViewById(R.id.bnet_header_fab_composemail);
        button.setTitle(getString(R.string.nempost_toolbar_header));
        button.setOnClickListener(this);
        if (!AppConfig.hasItem(button.getId(), Config.itemIds)) {
            fabMenu.removeButton(button);
        }

        FloatingActionButton dailyMessageButton = findViewById(R.id.bnet_header_fab_dailymessage);
        dailyMessageButton.setOnClickListener(this);
        dailyMessageButton.setTitle(getString(R.string.Besked));
        Boolean hasCheckinMessaging = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE);
        if (!hasCheckinMessaging) {
            fabMenu.removeButton(dailyMessageButton);
        }

        FloatingActionButton pickupButton = findViewById(R.id.bnet_header_fab_pickup);
        pickupButton.setTitle(getString(R.string.tabbar_item_attendance));
        pickupButton.setOnClickListener(this);
        if (!AppConfig.hasItem(pickupButton.getId(), Config.itemIds)) {
            fabMenu.removeButton(pickupButton);
        }

        FloatingActionButton sicknessButton = findViewById(R.id.bnet_header_fab_sickness);
        sicknessButton.setTitle(getString(R.string.tabbar_item_sick));
        sicknessButton.setOnClickListener(this);
        if (!AppConfig.hasItem(sicknessButton.getId(), Config.itemIds)) {
            fabMenu.removeButton(sicknessButton);
        }

        FloatingActionButton vacationButton = findViewById(R.id.bnet_header_fab_vacation);
        vacationButton.setOnClickListener(this);
        vacationButton.setTitle(getString(R.string.Vacation));
        if (!AppConfig.hasItem(vacationButton.getId(), Config.itemIds)) {
            fabMenu.removeButton(vacationButton);
        }
    }

    /**
     * Starts a fresh logical stack, pushes the configured start fragment, then lets handleIntent
     * push a notification target on top. Because fragmentList is created here, switchFragment
     * never fills it from the fragment manager during normal setup.
     */
    private void initView() {
        Fragment fragment;
        fragmentList = new ArrayList<>();
        fragment = Config.getStartFragment(this);
        if (fragment instanceof FeedFragment) {
            feedFragment = (FeedFragment) fragment;
            if (getIntent() != null && getIntent().getExtras() != null) {
                // "firstTime" defaults to false when the extra is absent. It is only forwarded
                // when the start fragment is the feed.
                boolean firstTime = getIntent().getExtras().getBoolean("firstTime", false);
                feedFragment.setFirstStart(firstTime);
            }
        } else {
            //Mark the menu item of the start fragment
            setMenu(fragment);
        }

        switchFragment(fragment);
        handleIntent(getIntent());
    }

    /**
     * A "package:" URI with this app's package name opens the system details page for this app,
     * where permissions can be changed.
     */
    private void openAppSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Static so it can serve as a method reference for the negative button in
     * buildPermissionDeniedDialog.
     */
    public static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Lists only the children with access to the feature. With exactly one such child the target
     * fragment gets that child and opens directly. Otherwise the picker is pushed first and the
     * target is pushed on top once a child is picked, so back from the target returns to the
     * picker. The target must be a Fragment as well as a ChildConsumer, because it is cast for
     * switchFragment.
     */
    private void presentChildPicker(final ChildConsumer navigateTo, ConfigUtils.CustomerFeatureType featureType, String title) {
        List<Child> children = Profile.getInstance().getAllChildrenWithAccess(featureType);
        ChildPickerListFragment fragment = ChildPickerListFragment.newInstance(new ChildPickerListFragment.OnChildPicked() {
            @Override
            public void onChildPicked(Child child) {
                navigateTo.setChild(child);
                switchFragment((Fragment) navigateTo);
            }
        }, title, children);

        Child child = fragment.getChildIfOnlyOne();
        if (child != null) {
            navigateTo.setChild(child);
            switchFragment((Fragment) navigateTo);
        } else {
            switchFragment(fragment);
        }
    }

    /**
     * Posts on the "default" channel created by initChannels. Notification id 1 is fixed, so a new
     * beacon notification replaces the previous one instead of stacking.
     */
    private void sendNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.region_monitoring_local_notification_default))
                .setSmallIcon(R.drawable.beacon_checkin)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.GREEN, 3000, 3000)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true);

        Intent intent = new Intent(this, BNetActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        // Tapping the notification opens this activity through a task stack. FLAG_UPDATE_CURRENT
        // refreshes an existing PendingIntent with the same request code 0.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());
    }

    /**
     * Requested visibility applies only if the action menu itself is in the configured item ids;
     * otherwise it is forced to GONE. For example, a request for VISIBLE on a customer without the
     * menu still yields GONE.
     */
    private void setFabVisibility(int visibility) {
        fabMenu.setVisibility(AppConfig.hasItem(fabMenu.getId(), Config.itemIds) ? visibility : View.GONE);
    }

    /**
     * This fixes the checked menu item when fragments are switched
     * by anything other than clicking a menu item
     *
     * @param fragment the fragment that is now shown
     */
    private void setMenu(Fragment fragment) {
        // Stays 0 for fragments with no drawer entry, for example RelaylogFragment or the survey
        // fragments. That 0 is still passed to setCheckedItem.
        int menuItemId = 0;

        if (fragment instanceof BulletinFragment)
            menuItemId = R.id.nav_bulletin;
        else if (fragment instanceof FeedFragment) {
            menuItemId = R.id.nav_feed;
        } else {
            if (fragment instanceof DailyMessageFragment)
                menuItemId = R.id.nav_dailymessages;
            else if (fragment instanceof PickupFragment)
                menuItemId = R.id.nav_pickup;
            else if (fragment instanceof NewGalleryFragment)
                menuItemId = R.id.nav_gallery;
            else if (fragment instanceof IllnessFragment)
                menuItemId = R.id.nav_illness;
            else if (fragment instanceof PlaydateFragment)
                menuItemId = R.id.nav_playdate;
            else if (fragment instanceof ContactFragment)
                menuItemId = R.id.nav_address_list;
            else if (fragment instanceof VacationFragment)
                menuItemId = R.id.nav_vacation;
            else if (fragment instanceof HolidayPeriodFragment)
                menuItemId = R.id.nav_holiday_periods;
            else if (fragment instanceof VacationPeriodFragment)
                menuItemId = R.id.nav_vacation_periods;
            else if (fragment instanceof DynamicIndexCardFragment)
                menuItemId = R.id.nav_indexcard;
            else if (fragment instanceof QuestionaireFragment)
                menuItemId = R.id.nav_questionnaire;
            else if (fragment instanceof ChildReportFragment)
                menuItemId = R.id.nav_child_report;
            else if (fragment instanceof BasisForInvoicingFragment)
                menuItemId = R.id.nav_basis_invoice;
            else if (fragment instanceof SepaFragment)
                menuItemId = R.id.nav_sepa;
            else if (fragment instanceof ChildAccessFragment)
                menuItemId = R.id.nav_child_access_management;
            else if (fragment instanceof UserAccessManagementFragment)
                menuItemId = R.id.nav_user_access_role_management;
            else if (fragment instanceof ContactBookChildListFragment)
                menuItemId = R.id.nav_contact_book;
            else if (fragment instanceof VoucherListFragment)
                menuItemId = R.id.nav_voucher;
            else if (fragment instanceof ContactInfoFragment)
                menuItemId = R.id.nav_contact_info;
            else if (fragment instanceof VaccinationDocumentationFormListFragment)
                menuItemId = R.id.nav_vaccination_documentation;
            else if (fragment instanceof ContractSigningChildListFragment)
                menuItemId = R.id.nav_contract_signing;
            else if (fragment instanceof PortfolioListFragment)
                menuItemId = R.id.nav_portfolio;
            else if (fragment instanceof PostBoxFragment) {
                // Mailbox ids follow the ones used in onNavigationItemSelected: 1 sent, 3 deleted,
                // 4 archive. The inbox uses 2, and any other id also falls back to the inbox item.
                int mailboxId = ((PostBoxFragment) fragment).getMailboxId();
                switch (mailboxId) {
                    case 1:
                        menuItemId = R.id.nav_sendt;
                        break;
                    case 3:
                        menuItemId = R.id.nav_deleted;
                        break;
                    case 4:
                        menuItemId = R.id.nav_archive;
                        break;
                    default:
                        menuItemId = R.id.nav_inbox;
                        break;
                }
            } else if (fragment instanceof SelfServiceFragment) {
                menuItemId = R.id.nav_nemplads_self_service;
            } else if (fragment instanceof NotificationsFragment) {
                menuItemId = R.id.nav_nemplads_notification;
            } else if (fragment instanceof TextFragment) {
                TextFragment textFragment = (TextFragment) fragment;
                // Only the Rules, Help and Contact text types have menu items. Any other type
                // leaves menuItemId at 0.
                switch (textFragment.getTextType()) {
                    case Rules:
                        menuItemId = R.id.nav_nemplads_rules;
                        break;
                    case Help:
                        menuItemId = R.id.nav_nemplads_guide;
                        break;
                    case Contact:
                        menuItemId = R.id.nav_nemplads_contact;
                        break;
                }
            }
        }
        navigationView.setCheckedItem(menuItemId);
    }

    /**
     * Called from the action-menu expand and collapse callbacks, so the overlay is visible exactly
     * while the menu is open.
     */
    private void setOverlayVisibility(boolean isVisiible) {
        overlayContainer.setVisibility(isVisiible ? View.VISIBLE : View.GONE);
    }

    /**
     * Prepares the navigation lists, the location statuses of the children and the settings headers.
     */
    private void
    setupNavigationConfigParameters() {
        // onCreate calls this before setupOnCreate, so the menu lists and location statuses are
        // ready when configNavData and setupBadges run. The settings header list is prepared from
        // an empty array.
        MoreMenuManager.Companion.prepareNavigationLists();
        ConfigUtils.setGeofenceStatus(Profile.getInstance().childList);
        ConfigUtils.setBeaconStatus(Profile.getInstance().childList);
        ConfigUtils.prepareSettingsHeaderList(new SparseBooleanArray());
    }

    /**
     * Runs once per activity instance; see setupCalled. The order matters. Location lists in
     * ApplicationContext are created before any geofence or beacon event can arrive. The
     * navigation view exists before setupBadges and the header views are used. initView runs last,
     * because setMenu needs navigationView and setFabVisibility needs fabMenu.
     */
    private void setupOnCreate() {
        setContentView(R.layout.activity_bnet);
        mProgressBar = findViewById(R.id.progressbar_main);
        // Keeps the progress bar drawn above the fragment container and the action menu.
        mProgressBar.bringToFront();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle gets no toolbar. The drawer is instead opened by the drawerButton listener
        // below; the toggle is only registered as a drawer listener and synced.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        // Must come before any location callback reads or writes per-child geofencing or beacon
        // status.
        ApplicationContext.initLocationListsWithChildren(Profile.getInstance().getChildList());
        toggle.syncState();

        ImageView drawerButton = findViewById(R.id.drawerButton);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open drawer on click
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        // The location-settings check and cache pruning run before navigation setup. Both read
        // only Profile data.
        checkIfNotificationModeIsEnabled();
        cleanGeofenceSharedPreference();
        configNavData();
        // Draws badges from counts already stored in Profile. Fresh counts are fetched later by
        // onResume through fetchBadgeData.
        setupBadges();

        overlayContainer = findViewById(R.id.bnet_header_overlay_container);
        overlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
            }
        });

        // Configure profile stuff
        TextView name = navigationView.getHeaderView(0).findViewById(R.id.drawerMinorText);
        // All three views come from the first header of the navigation view.
        RoundedNetworkImageView profileImage = navigationView.getHeaderView(0).findViewById(R.id.profile_picture);
        ImageView settings = navigationView.getHeaderView(0).findViewById(R.id.profile_settings);

        // The settings entry is opened with SETTINGS_REQUEST_CODE, so coming back restarts the
        // activity and rebuilds menus from the possibly changed settings.
        if (Config.hasSettings) {
            settings.setVisibility(View.VISIBLE);
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BNetActivity.this, SettingsActivity.class);
                    BNetActivity.this.startActivityForResult(intent, BNetActivity.SETTINGS_REQUEST_CODE);
                }
            });
        } else {
            settings.setVisibility(View.GONE);
        }

        name.setText(Profile.getInstance().getDisplayName());
        // The Volley image loader fetches the profile picture by URL. Initials are set as well.
        profileImage.setImageUrl(Profile.getInstance().profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        profileImage.setInitials(Profile.getInstance().getInitials());

        initFab();
        initChannels();
        // The fingerprint password offer is only made with the old login flow, which passes the
        // credentials in the intent.
        if (!Config.hasNewLogin) {
            checkForPasswordStorage();
        }

        initView();

        // Set last, so an exception earlier in setup leaves the flag false.
        setupCalled = true;
    }

    /**
     * Walks the profile's children by index. Children with no institution, an institution id of 0
     * or no valid regions are skipped at once. For the others, each region's addGeofence callback,
     * on error as well as on success, moves on to the next index. The walk ends when the index
     * reaches the list size. For example, with three children where the second has no institution:
     * 0 adds its regions, a callback calls 1, which skips straight to 2.
     */
    private void startGeofencing(final int geofenceListIndex) {
        boolean doesAnyChildHaveGeofencing = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.GPS_CHECKIN);

        if (doesAnyChildHaveGeofencing) {
            // init is called on every step of the walk, not only on the first child.
            GeofenceController.getInstance().init(this);
            if (geofenceListIndex < Profile.getInstance().getChildList().size()) {
                Child child = Profile.getInstance().getChildList().get(geofenceListIndex);
                Institution i = child.institution;

                // Add geofencings to child if the institution is set
                if (i == null || i.InstitutionId == 0 || i.getValidRegions().size() == 0) {
                    // Start geofencing on the next child
                    startGeofencing(geofenceListIndex + 1);
                    return;
                }

                List<CheckinGPSRegion> regions = child.institution.getValidRegions();

                for (CheckinGPSRegion r : regions) {

                    NamedGeofence geofence = new NamedGeofence();
                    geofence.child = child;
                    geofence.region = r;

                    // Add geofence to geofence controller
                    GeofenceController.getInstance().addGeofence(geofence, new GeofenceController.GeofenceControllerListener() {
                        @Override
                        public void onError() {
                            // Start geofencing on the next child
                            startGeofencing(geofenceListIndex + 1);
                        }

                        @Override
                        public void onGeofencesUpdated() {
                            startGeofencing(geofenceListIndex + 1);
                        }
                    });
                }
            }
        }
    }

    /**
     * Vertically centres the count inside the badge view that is placed as a drawer item's action
     * view.
     */
    private void styleTextViewAsBadge(CustomBadgeView textView) {
        textView.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Called on every resume. The receiver is registered here and unregistered in onPause, so
     * location broadcasts reach the activity only while it is in the foreground.
     */
    private void triggerGeofencingUpdate() {
        boolean hasGeofencingAccess = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.GPS_CHECKIN);
        boolean hasBeacons = Profile.getInstance().getAllBeacons().size() > 0;
        if (hasGeofencingAccess || hasBeacons) {
            // Register receiver for geofencing changes
            registerReceiver(receiver, new IntentFilter(LocationIntentService.update));

            // Get the most recent geofencing status
            beginMonitorRegions();
        }
    }

    // region Overrides Impl
    @Override
    public void childSwitch(int id) {
        // Only records the id. It is read later when a quick action opens an activity.
        mSelectedChildId = id;
    }

    /**
     * Pops every entry of the fragment manager's back stack, the first one included. fragmentList
     * and currentFragment are not changed by this method.
     */
    public void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Pops until the current fragment's class equals the given class exactly, so a subclass does
     * not stop the loop. The target class must be present in fragmentList.
     */
    public void goBackToFragment(Class classFragment) {
        while (currentFragment.getClass() != classFragment) {
            removeLastFragment();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            // "followUpClass" carries a CloudMessageType set by a notification.
            // NotificationFragmentHandler maps it to the fragment to show.
            Serializable type = intent.getSerializableExtra("followUpClass");
            if (type != null) {
                NotificationFragmentHandler handler = new NotificationFragmentHandler();
                Fragment fragment = handler.getFragmentFromType((CloudMessageType) type);

                setMenu(fragment);
                switchFragment(fragment);
                // The notification target is pushed above whatever is shown, with the action menu
                // hidden.
                setFabVisibility(View.GONE);
                // The extra is removed from the intent object itself. A later restart through
                // getIntent(), as in onActivityResult, therefore does not open the same target
                // again.
                intent.removeExtra("followUpClass");
            }
        }
    }

    /**
     * Posted to the UI thread because callers include the broadcast receiver and beacon callbacks.
     * currentFragment is cast when the runnable runs, so callers check for FeedFragment first. The
     * item receives both the geofencing and the beacon status of the child.
     */
    public void insertCheckInItem(final Child c) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FeedFragment f = (FeedFragment) currentFragment;
                f.insertCheckInItem(c, ApplicationContext.getChildGeofencingStatus(c.id),
                        ApplicationContext.getChildBeaconStatus(c.id));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both OK branches read the "result" extra without a null check, so the returning activity
        // must set it with RESULT_OK.
        if (requestCode == ACTIVITY_RESULT && resultCode == RESULT_OK) {
            ActivityFeedItem item = (ActivityFeedItem) data.getSerializableExtra("result");
            feedFragment.updateActivity(item);
            if (currentFragment instanceof DetailsFragment) {
                ((DetailsFragment) currentFragment).updateActivity(item);
                // Detaching and re-attaching the details fragment in one transaction rebuilds its
                // view so the updated item is drawn.
                getSupportFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commitAllowingStateLoss();
            }
        } else if (requestCode == CONFERENCE_RESULT && resultCode == RESULT_OK) {
            ConferenceFeedItem item = (ConferenceFeedItem) data.getSerializableExtra("result");
            feedFragment.updateConference(item);
        } else if (requestCode == SETTINGS_REQUEST_CODE) {
            // Restarts the activity with its current intent. setupOnCreate and initView then
            // rerun, rebuilding the drawer and fragments from any changed settings.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Order of handling: an open drawer closes first; on any non-feed screen the logical stack is
     * popped; on the feed, or with no current fragment, the close confirmation is shown.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else if (!(currentFragment instanceof FeedFragment) && null != currentFragment) {
            //On a survey fragment, hand the user answers back to the previous survey fragment before going back
            if (BaseSurveyFragment.class.isAssignableFrom(currentFragment.getClass())) {
                //Update user answers locally
                ((BaseSurveyFragment) currentFragment).UpdateUserAnswers();
                //Retrieve user answers
                ArrayList<SurveyUserAnswerModel> answers = ((BaseSurveyFragment) currentFragment).getmUserAnswers();
                //If previous fragment is also survey, give him user answers as well
                Fragment previousFragment = fragmentList.get(fragmentList.size() - 2);
                if (BaseSurveyFragment.class.isAssignableFrom(previousFragment.getClass())) {
                    ((BaseSurveyFragment) previousFragment).setmUserAnswers(answers);
                }
                //exec default action
                super.onBackPressed();
                //remve from the backstack in logic
                fragmentList.remove(fragmentList.size() - 1);
                //set the current fragment and menu
                currentFragment = fragmentList.get(fragmentList.size() - 1);
                setMenu(currentFragment);
                //check if newly selected fragment is the feed and that we need to adjust the fab
                if (currentFragment instanceof FeedFragment) {
                    setFabVisibility(View.VISIBLE);
                }
                return;
            }

            // With only one fragment left, ask before closing; otherwise do the regular default action
            if (this.fragmentList.size() == 1) {
                checkForClose();
            } else {
                //exec default action
                super.onBackPressed();
                //remve from the backstack in logic
                fragmentList.remove(fragmentList.size() - 1);
                //set the current fragment and menu
                currentFragment = fragmentList.get(fragmentList.size() - 1);
                setMenu(currentFragment);
                //check if newly selected fragment is the feed and that we need to adjust the fab
                if (currentFragment instanceof FeedFragment) {
                    setFabVisibility(View.VISIBLE);
                    // Returning to the feed also makes the drawer button visible again.
                    ImageView button = findViewById(R.id.drawerButton);
                    if (null != button) {
                        button.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            checkForClose();
        }
    }

    @Override
    public void onClick(View v) {
        // The menu is collapsed before any action, so its overlay is hidden too.
        fabMenu.collapse();

        Fragment fragment;
        Intent intent;

        switch (v.getId()) {
            case R.id.bnet_header_fab_calendar:
                intent = new Intent(this, CalendarHubActivity.class);
                startActivity(intent);

                break;
            case R.id.bnet_header_fab_composemail:
                PostComposerFragment composer = PostComposerFragment.newInstance(null,
                        PostComposerFragment.messageType.NEW);
                // The composer hides the action menu with setVisibility directly, not through
                // setFabVisibility.
                fabMenu.setVisibility(View.GONE);
                switchFragment(composer);
                break;

            case R.id.bnet_header_fab_dailymessage:
                // If cached future messages exist, their list fragment is shown. Otherwise a new
                // message is composed in a separate activity for the selected child. Illness and
                // vacation below follow the same pattern with their own cached absences.
                if (AppCacheUtils.getInstance(this).hasFutureMessages()) {
                    fragment = DailyMessageFragment.newInstance();
                    setFabVisibility(View.GONE);
                    switchFragment(fragment);
                } else {
                    intent = new Intent(this, DailyMessageActivity.class);
                    intent.putExtra("userid", mSelectedChildId);
                    startActivity(intent);
                }
                break;
            case R.id.bnet_header_fab_pickup:
                presentChildPicker(PickupFragment.newInstance(),
                        ConfigUtils.CustomerFeatureType.CHECKIN_OUT, getString(R.string.CheckInAndOut));
                break;
            case R.id.bnet_header_fab_sickness:
                if (AppCacheUtils.getInstance(this).hasIllnessAbsense()) {
                    fragment = IllnessFragment.newInstance();
                    setFabVisibility(View.GONE);
                    switchFragment(fragment);
                } else {
                    intent = new Intent(this, IllnessActivity.class);
                    intent.putExtra("userid", mSelectedChildId);
                    startActivity(intent);
                }
                break;
            case R.id.bnet_header_fab_vacation:

                if (AppCacheUtils.getInstance(this).hasVacationAbsense()) {
                    fragment = VacationFragment.newInstance();
                    setFabVisibility(View.GONE);
                    switchFragment(fragment);
                } else {
                    intent = new Intent(this, VacationActivity.class);
                    // "showPrevious" is set to false only for the vacation activity.
                    intent.putExtra("showPrevious", false);
                    intent.putExtra("userid", mSelectedChildId);
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: every start shows the start fragment (initView)
        super.onCreate(null);

        // The language is applied before any layout is inflated, so every string and view uses it.
        ViewUtils.setActivityLanguage(this);

        // A profile id of 0 means no profile is loaded. Only the resume layout is shown, and
        // onResume skips its work for the same reason.
        if (Profile.getInstance().id == 0) {
            setContentView(R.layout.activity_resume);
            // We got called without profile data, i.e. a notification
            Intent intent = getIntent();
            if (intent != null) {
                Serializable type = intent.getSerializableExtra("followUpClass");
                if (type != null) {
                    // The notification target is forwarded to the login screen, so it can be
                    // opened after logging in again.
                    Intent loginActivityIntent = new Intent(this, LoginActivity.class);
                    loginActivityIntent.putExtra("followUpClass", type);
                    ViewUtils.logUserOut(this, loginActivityIntent);
                }
            }
            return;
        }

        /**
         * This part of the code is essential for the navigation to
         * return the correct navigation menu state
         */
        setupNavigationConfigParameters();

        // With the new login flow the terms dialog is checked before setup. Its callbacks may show
        // the help center on top of this activity.
        if(Config.hasNewLogin) {
            checkTermsOfAgreementStatus();
        }

        setupOnCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding is skipped when beacons are not configured or fine location is not granted. In
        // those cases setupBeaconMonitoring is never reached through the permission flows.
        if (beaconUtil != null && Config.hasBeacons && checkLocationPermission()) {
            beaconUtil.unbind();
        }
    }

    /**
     * Hides the action menu first; only the feed and calendar entries show it again. The drawer is
     * closed after every selection, and true is always returned so the item is drawn as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Stays null for entries that navigate on their own, such as presentChildPicker, the
        // calendar activity, logout or a child dialog. The final switchFragment is then skipped.
        Fragment fragment = null;
        ConfigUtils.CustomerFeatureType feature = null;
        String title = null;

        setFabVisibility(View.GONE);

        switch (id) {
            case R.id.nav_feed:
                fragment = getFeedFragment();
                setFabVisibility(View.VISIBLE);
                break;
            case R.id.nav_calendar_hub:
                Intent calendarHubIntent = new Intent(this, CalendarHubActivity.class);
                setFabVisibility(View.VISIBLE);
                startActivity(calendarHubIntent);
                break;
            case R.id.nav_dailymessages:
                fragment = DailyMessageFragment.newInstance();
                break;
            case R.id.nav_pickup:
                presentChildPicker(PickupFragment.newInstance(),
                        ConfigUtils.CustomerFeatureType.CHECKIN_OUT, getString(R.string.CheckInAndOut));
                break;
            case R.id.nav_contact_info:
                String message = getString(R.string.drawer_nav_contact_info_prompt_message_success);
                fragment = ContactInfoFragment.newInstance(message);
                break;
            case R.id.nav_gallery:
                presentChildPicker(NewGalleryFragment.newInstance(),
                        ConfigUtils.CustomerFeatureType.GALLERY, getString(R.string.title_gallery));
                break;
            case R.id.nav_bulletin:
                presentChildPicker(BulletinFragment.newInstance(),
                        ConfigUtils.CustomerFeatureType.BULLITIN, getString(R.string.Bulletin));
                break;
            case R.id.nav_illness:
                fragment = IllnessFragment.newInstance();
                break;
            case R.id.nav_playdate:
                fragment = PlaydateFragment.newInstance();
                break;
            case R.id.nav_address_list:
                presentChildPicker(ContactFragment.newInstance(),
                        ConfigUtils.CustomerFeatureType.CHILD_CONTACT, getString(R.string.kontakter));
                break;
            case R.id.nav_indexcard:
                presentChildPicker(new DynamicIndexCardFragment(),
                        ConfigUtils.CustomerFeatureType.INDEXCARD, getString(R.string.IndexCardTitle));
                break;
            case R.id.nav_logout:
                // Logout here only finishes this activity.
                finish();
                break;
            case R.id.nav_vacation:
                fragment = VacationFragment.newInstance();
                break;
            case R.id.nav_holiday_periods:
                fragment = HolidayPeriodFragment.newInstance();
                break;
            case R.id.nav_vacation_periods:
                fragment = VacationPeriodFragment.newInstance();
                break;
            case R.id.nav_questionnaire:
                fragment = QuestionaireFragment.newInstance();
                break;
            case R.id.nav_child_report:
                fragment = ChildReportFragment.newInstance();
                break;
            case R.id.nav_basis_invoice:
                BasisForInvoicingFragment basisForInvoicingFragment = BasisForInvoicingFragment.newInstance();
                setFabVisibility(View.GONE);
                presentChildPicker(basisForInvoicingFragment,
                        ConfigUtils.CustomerFeatureType.TIME_MANAGEMENT, getString(R.string.basis_for_invoicing_toolbar_header));
                break;
            case R.id.nav_relaylogs:
                fragment = RelaylogFragment.newInstance();
                break;
            case R.id.nav_sepa:
                fragment = SepaFragment.newInstance();
                break;
            case R.id.nav_child_access_management:
                fragment = ChildAccessFragment.newInstance();
                break;
            case R.id.nav_user_access_role_management:
                fragment = UserAccessManagementFragment.newInstance();
                break;
            case R.id.nav_contact_book:
                fragment = ContactBookChildListFragment.newInstance();
                setFabVisibility(View.GONE);
                break;
            case R.id.nav_voucher:
                feature = ConfigUtils.CustomerFeatureType.VOUCHER;
                title = getString(R.string.more_menu_voucher_title);
                VoucherListFragment voucherListFragment = VoucherListFragment.newInstance(null);
                presentChildPicker(voucherListFragment, feature, title);
                break;
            case R.id.nav_inbox:
                // Each mailbox view is a PostBoxFragment with its own slide action and mailbox id.
                // setMenu and switchFragment rely on these ids: 2 inbox, 1 sent, 3 deleted, 4
                // archive.
                fragment = PostBoxFragment.newInstance(SlideType.ARCHIVE, 2);
                break;
            case R.id.nav_sendt:
                fragment = PostBoxFragment.newInstance(SlideType.NONE, 1);
                break;
            case R.id.nav_deleted:
                fragment = PostBoxFragment.newInstance(SlideType.RESTORE, 3);
                break;
            case R.id.nav_archive:
                fragment = PostBoxFragment.newInstance(SlideType.NONE, 4);
                break;
            case R.id.nav_nemplads_self_service:
                Bundle args = new Bundle();
                // With exactly one NemPlads child the fragment opens directly with that child's id
                // and first name. Otherwise a dialog of first names is shown, and the fragment is
                // created and pushed in the selection callback.
                if (Profile.getInstance().nemPladsChildList.size() == 1) {
                    args.putInt("childId", Profile.getInstance().nemPladsChildList.get(0).Id);
                    args.putString("childName", Profile.getInstance().nemPladsChildList.get(0).Name.split("\\s+")[0]);
                    // Built by class name with an arguments Bundle, so the fragment reads
                    // "childId" and "childName" from its arguments.
                    fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.SelfServiceFragment", args);
                } else {
                    ViewUtils.createAndShowStringDialog(this, getString(R.string.ChooseChild), getStringNames(), new ViewUtils.StringDialogResponds() {
                        @Override
                        public void onItemSelected(int index) {
                            Bundle args = new Bundle();
                            args.putInt("childId", Profile.getInstance().nemPladsChildList.get(index).Id);
                            String[] aStringlist = Profile.getInstance().nemPladsChildList.get(index).Name.split("\\s+");
                            args.putString("childName", aStringlist[0]);
                            Fragment fragment = Fragment.instantiate(BNetActivity.this, "dk.velberel.bnet.fragments.nemplads.SelfServiceFragment", args);
                            switchFragment(fragment);
                        }
                    });
                }
                break;
            case R.id.nav_nemplads_notification:
                Bundle notificationArgs = new Bundle();
                if (Profile.getInstance().nemPladsChildList.size() == 1) {
                    notificationArgs.putInt("childId", Profile.getInstance().nemPladsChildList.get(0).Id);
                    // Unlike self-service, the notifications screen receives the child's full
                    // name, not just the first word.
                    notificationArgs.putString("childName", Profile.getInstance().nemPladsChildList.get(0).Name);
                    fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.NotificationsFragment", notificationArgs);
                } else {
                    ViewUtils.createAndShowStringDialog(this, getString(R.string.ChooseChild), getStringNames(), new ViewUtils.StringDialogResponds() {
                        @Override
                        public void onItemSelected(int index) {
                            Bundle args = new Bundle();
                            args.putInt("childId", Profile.getInstance().nemPladsChildList.get(index).Id);
                            args.putString("childName", Profile.getInstance().nemPladsChildList.get(index).Name);
                            Fragment fragment = Fragment.instantiate(BNetActivity.this, "dk.velberel.bnet.fragments.nemplads.NotificationsFragment", args);
                            switchFragment(fragment);
                        }
                    });
                }
                break;
            case R.id.nav_nemplads_rules:
                Bundle rulesArgs = new Bundle();
                rulesArgs.putString("tabTitle", getString(R.string.nemplads_rules));
                // TextFragment reads "textType" as the name of its text type. The strings "Rules",
                // "Help" and "Contact" match the cases setMenu checks.
                rulesArgs.putString("textType", "Rules");
                fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.TextFragment", rulesArgs);
                break;
            case R.id.nav_nemplads_guide:
                Bundle guideArgs = new Bundle();
                guideArgs.putString("tabTitle", getString(R.string.drawer_nav_nemplads_group_item_guide));
                guideArgs.putString("textType", "Help");
                fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.TextFragment", guideArgs);
                break;
            case R.id.nav_nemplads_contact:
                Bundle contactArgs = new Bundle();
                contactArgs.putString("tabTitle", getString(R.string.drawer_nav_nemplads_group_item_contact_us));
                contactArgs.putString("textType", "Contact");
                fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.TextFragment", contactArgs);
                break;
            case R.id.nav_user_feedback:
                feature = ConfigUtils.CustomerFeatureType.USER_FEEDBACK;
                title = getString(R.string.more_menu_feedback_empty_view_title);
                FeedbackListFragment feedbackListFragment = FeedbackListFragment.newInstance();
                presentChildPicker(feedbackListFragment, feature, title);
                break;
            case R.id.nav_vaccination_documentation:
                feature = ConfigUtils.CustomerFeatureType.VACCINATION_DOCUMENTATION;
                title = getString(R.string.more_menu_vaccination_documentation_title);
                VaccinationDocumentationFormListFragment vaccinationDocumentationFormListFragment =
                        VaccinationDocumentationFormListFragment.newInstance(new UserObjectModel<>(0, ""));
                presentChildPicker(vaccinationDocumentationFormListFragment, feature, title);
                break;
            case R.id.nav_contract_signing:
                fragment = ContractSigningChildListFragment.newInstance();
                break;
            case R.id.nav_portfolio:
                feature = ConfigUtils.CustomerFeatureType.PORTFOLIO;
                title = getString(R.string.menu_item_title_portfolio);
                PortfolioListFragment portfolioListFragment = PortfolioListFragment.newInstance();
                presentChildPicker(portfolioListFragment, feature, title);
                break;
            case R.id.nav_termination_contract:
                feature = ConfigUtils.CustomerFeatureType.TERMINATION_CONTRACT;
                title = getString(R.string.setting_menu_termination_contract_title);
                TerminationListFragment terminationListFragment = TerminationListFragment.newInstance();
                presentChildPicker(terminationListFragment, feature, title);
                break;
        }
        if (null != fragment) {
            switchFragment(fragment);
        }
        DrawerLayout drawer2 = findViewById(R.id.drawer_layout);
        drawer2.closeDrawer(GravityCompat.START);
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();

        // ApplicationContext is told the activity paused, to match activityResumed in onResume.
        ApplicationContext.activityPaused();

        // Unregistering throws if the receiver was not registered in onResume, for example when no
        // location feature is configured. Because everything shares one try, geofence removal and
        // location logging stop are then skipped as well.
        try {
            // Unregister receiver from geofenceing
            this.unregisterReceiver(receiver);

            // Attempt to remove geofences
            GeofenceController.getInstance().removeAllGeofences(new GeofenceController.GeofenceControllerListener() {
                @Override
                public void onError() {
                }

                @Override
                public void onGeofencesUpdated() {
                }
            });

            // Stop location logging
            GeofenceController.getInstance().stopLocationLogging();

        } catch (Exception e) {
            // Let's make sure that if we for some reasons crash at this point
            // there is no fatal errors
        }

        // Store last known token
        if ((VolleySingleton.getInstance() != null && VolleySingleton.getInstance().getToken() != null)) {
            PrefUtils.saveToPrefs(this, "lastKnownToken", VolleySingleton.getInstance().getToken());
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Any result that includes fine location re-runs the version-specific flow, whether the
        // permission was granted or not. The flow re-reads the current grant state and decides
        // again. Results for other permissions are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < permissions.length; i++) {
            switch (permissions[i]) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    beginMonitorRegions();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported before the profile check, so resume and pause stay paired even without a
        // profile.
        ApplicationContext.activityResumed();
        if (Profile.getInstance().id == 0) {
            // We got called without profile data, i.e. a notification
            return;
        }

        // Receiver registration and the permission flow run before setup, on every resume with a
        // loaded profile.
        triggerGeofencingUpdate();

        // First resume after an onCreate that returned early runs the full setup. Later resumes
        // only refresh badge counts from the server.
        if (!setupCalled) {
            setupOnCreate();
        } else {
            fetchBadgeData();
        }
    }

    /**
     * Mirror of insertCheckInItem: runs on the UI thread, casts currentFragment when the runnable
     * runs, and passes both of the child's location statuses.
     */
    public void removeCheckInItem(final Child c) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FeedFragment f = (FeedFragment) currentFragment;
                f.removeCheckInItem(c, ApplicationContext.getChildGeofencingStatus(c.id),
                        ApplicationContext.getChildBeaconStatus(c.id));
            }
        });
    }

    /**
     * Needs at least two logical entries: the last is dropped, the new last becomes current and
     * the drawer item follows. Exactly one fragment-manager entry is popped to match.
     */
    @Override
    public void removeLastFragment() {
        fragmentList.remove(fragmentList.size() - 1);
        currentFragment = fragmentList.get(fragmentList.size() - 1);
        setMenu(currentFragment);
        if (currentFragment instanceof FeedFragment) {
            setFabVisibility(View.VISIBLE);
        }

        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        // While the spinner is visible, FLAG_NOT_TOUCHABLE makes the whole window ignore touches.
        // Clearing the flag restores input.
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isVisible) {
            // Dont allow input when loading
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // Allow input when not loading
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Does nothing until badge counts are stored in Profile. Each call creates new badge views and
     * sets them as the action views of the contact book and inbox items, replacing the old ones.
     */
    public void setupBadges() {
        ParentBadgeCountModel model = Profile.getInstance().getBadgeCounts();
        if (model != null) {
            Menu navigationMenu = navigationView.getMenu();
            MenuItem contactBookItem = navigationMenu.findItem(R.id.nav_contact_book);
            MenuItem inboxItem = navigationMenu.findItem(R.id.nav_inbox);

            // Create badge view
            CustomBadgeView contactBookBadgeView = new CustomBadgeView(this);
            CustomBadgeView inboxBadgeView = new CustomBadgeView(this);

            contactBookItem.setActionView(contactBookBadgeView);
            inboxItem.setActionView(inboxBadgeView);

            styleTextViewAsBadge(contactBookBadgeView);
            styleTextViewAsBadge(inboxBadgeView);

            // The inbox badge shows the unread message count itself and is hidden at 0.
            int unreadNemPosts = model.getUnreadNemPostCount();
            int unreadMessages = 0;

            if (unreadNemPosts > 0) {
                inboxBadgeView.setText(String.valueOf(unreadNemPosts));
                inboxBadgeView.setVisibility(View.VISIBLE);
            } else {
                inboxBadgeView.setVisibility(View.GONE);
            }

            // The contact-book badge counts children with any unread messages, not the messages
            // themselves. For example, children with 3, 0 and 5 unread give "2".
            for (ChildBadgeCountModel c : model.getChildren()) {
                if (c.getUnreadMessagesCount() != 0) {
                    unreadMessages++;
                }
            }

            if (unreadMessages > 0) {
                contactBookBadgeView.setVisibility(View.VISIBLE);
                contactBookBadgeView.setText(String.valueOf(unreadMessages));
            } else {
                contactBookBadgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unbinds any previous helper first, so at most one beacon binding is active. The new helper
     * reports through the callback object.
     */
    public void setupBeaconMonitoring() {
        if (beaconUtil != null) {
            beaconUtil.unbind();
        }
        beaconUtil = new BeaconUtil(this, this, new BeaconUtil.OnBeaconActivity() {
            @Override
            public void sendNotification() {
                BNetActivity.this.sendNotification();
            }

            @Override
            public void updateCheckinItems(@NotNull Map<Integer, ? extends ArrayList<Region>> beaconMap, @NotNull Map<String, Boolean> beaconStatus) {
                // The callback's own beaconMap argument is not used; the map is read from the
                // helper instead. Statuses are keyed by beaconStatusKeyBuilder(region).
                Map<Integer, ArrayList<Region>> iBeaconMap = beaconUtil.getBeaconMap();
                updateCheckinItemsForBeacons(iBeaconMap, beaconStatus);
            }
        });

        beaconUtil.beginBeaconMonitoring();
    }

    @Override
    public void switchFragment(Fragment fragment) {
        // -1 for all four animations means no custom animation is set.
        this.switchFragment(fragment, -1, -1, -1, -1);
    }
    // endregion

    // region FluidTransition
    @Override
    public void switchToDetails(Fragment fragment, int inAnim, int outAnim, int revInAnim, int revOutAnim) {
        // Details screens always hide the action menu before being pushed.
        setFabVisibility(View.GONE);
        switchFragment(fragment, inAnim, outAnim, revInAnim, revOutAnim);
    }

    public void updateCheckinItemsForBeacons(Map<Integer, ArrayList<Region>> beaconMap, Map<String, Boolean> beaconStatus) {
        // Check if the currentFragment is the centralActivityLog
        if (currentFragment instanceof FeedFragment) {
            // As in the geofence receiver, 0 means the feed shows all children.
            int childId = ((FeedFragment) currentFragment).selectedUserId;

            // If we only care about one centralActivityLog
            if (childId != 0) {
                Child child = Profile.getInstance().getChildById(childId);
                ArrayList<Region> regions = beaconMap.get(child.id);

                // Regions are checked in order. The first region the child is inside sets the
                // status to true, adds the item and returns. Each region checked before it sets
                // false and removes the item. For example, regions [out, in] remove and then
                // re-add the item.
                if (regions != null && regions.size() > 0) {
                    for (Region region : regions) {
                        if (beaconStatus.get(beaconUtil.beaconStatusKeyBuilder(region))) {
                            ApplicationContext.addChildBeaconStatus(child.id, true);
                            insertCheckInItem(child);
                            return;
                        } else {
                            ApplicationContext.addChildBeaconStatus(child.id, false);
                            removeCheckInItem(child);
                        }
                    }
                }

            } else {
                // Here we check if we should handle the place status for all children
                for (Child child : Profile.getInstance().getChildList()) {
                    ArrayList<Region> regions = beaconMap.get(child.id);
                    //for cases where no beacons match the child, skip it right away
                    if (regions != null && regions.size() > 0) {

                        // For all children, a child counts as present when any of its regions is
                        // reported inside. Children with no regions in the map are left as they
                        // are.
                        boolean isInRegion = false;
                        for (Region region : regions) {
                            if (beaconStatus.get(beaconUtil.beaconStatusKeyBuilder(region))) {
                                isInRegion = true;
                            }
                        }

                        if (isInRegion) {
                            ApplicationContext.addChildBeaconStatus(child.id, true);
                            insertCheckInItem(child);
                        } else {
                            ApplicationContext.addChildBeaconStatus(child.id, false);
                            removeCheckInItem(child);
                        }
                    }
                }
            }
        }
    }

    public void switchFragment(Fragment fragment, int inAnim, int outAnim, int revInAnim, int revOutAnim) {

        // Pushing is skipped when the new fragment is the same class as the current one, since
        // repeating a screen would stack duplicates. Exceptions: TextFragment,
        // SelfServiceFragment, NotificationsFragment and the four survey fragment types may
        // repeat, and PostBoxFragment may repeat only with a different mailbox id. For example,
        // feed over feed is ignored; inbox over sent is pushed.
        if (currentFragment != null && fragment != null
                && ((fragment.getClass() == PostBoxFragment.class
                && currentFragment.getClass() == fragment.getClass()
                && ((PostBoxFragment) currentFragment).getMailboxId() == ((PostBoxFragment) fragment).getMailboxId())
                || (fragment.getClass() != PostBoxFragment.class && fragment.getClass() != TextFragment.class && fragment.getClass() != SelfServiceFragment.class && fragment.getClass() != NotificationsFragment.class && currentFragment.getClass() == fragment.getClass())
                && fragment.getClass() != SurveyFreeTextFragment.class
                && fragment.getClass() != SurveyMultipleChoiceFragment.class
                && fragment.getClass() != SurveyRatingFragment.class
                && fragment.getClass() != SurveySingleChoiceFragment.class)) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();

        // Fills the logical list from the fragment manager's fragments when initView has not
        // created it yet.
        if (fragmentList == null) {
            this.fragmentList = new ArrayList<>();
            this.fragmentList.addAll(manager.getFragments());
        }

        // Pending Volley requests are cancelled before the switch, so responses meant for the
        // screen being left are dropped.
        VolleySingleton.getInstance().cancelPendingRequests();
        currentFragment = fragment;
        fragmentList.add(fragment);

        FragmentTransaction transaction = manager.beginTransaction();
        if (inAnim != -1 && outAnim != -1 && revInAnim != -1 && revOutAnim != -1) {
            transaction.setCustomAnimations(inAnim, outAnim, revInAnim, revOutAnim);
        }

        // Each push is added to the back stack under the fragment's toString(), which matches the
        // entry added to fragmentList above. commitAllowingStateLoss allows a switch even after
        // state has been saved.
        transaction.replace(R.id.fragmentHolder, fragment)
                .addToBackStack(fragment.toString())
                .commitAllowingStateLoss();
    }

    /**
     * Like the animated variant, but pushes with no custom animations.
     */
    @Override
    public void switchToDetails(Fragment fragment) {
        setFabVisibility(View.GONE);
        switchFragment(fragment);
    }

    @Override
    public void removeLastFragment(int index) {
        // Removes the entry index places from the end, then makes the entry index places from the
        // new end current. With index 1 this equals removeLastFragment; for example [A, B, C]
        // becomes [A, B] with B current. One fragment-manager entry is popped whatever index is.
        fragmentList.remove(fragmentList.size() - index);
        currentFragment = fragmentList.get(fragmentList.size() - index);
        setMenu(currentFragment);
        if (currentFragment instanceof FeedFragment) {
            setFabVisibility(View.VISIBLE);
        }

        getSupportFragmentManager().popBackStack();
    }
    //endregion
}
