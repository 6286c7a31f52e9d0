/*
 * Robolectric tests that drive the check-in row from three sides: taps on a FeedAdapter row in a
 * bare activity, a beacon region entry reported to every BeaconManager monitoring notifier, and a
 * geofence enter intent passed straight to LocationIntentService. Each test runs inside a fresh
 * AppSession that login opens and stop closes. The tap test checks both the row label and the
 * child's status in the Profile singleton after each tap, so label and model must agree. The other
 * two tests only wait for the label to appear in the activity's view tree.
 */
package dk.velberel.bnet.feed.views;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.geofence.Constants;
import dk.velberel.bnet.geofence.LocationIntentService;
import dk.velberel.bnet.geofence.NamedGeofence;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.Status;

/**
 * Check-in: a tap on the feed's check-in row shows the child's report if the staff left one, else checks the child in at the
 * institution; the next tap checks it out;
 * the row shows when a beacon or a geofence of the child's institution is entered.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInFeedViewTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Reads the label of the first laid-out row. The feed must already have a child view, or
     * getChildAt(0) returns null and the call fails.
     */
    private static String rowText(RecyclerView feed) {
        return ((TextView) feed.getChildAt(0).findViewById(R.id.feed_row_checkin_checkin)).getText().toString();
    }

    @Test
    public void tappingTheRowChecksTheChildInThenOut() {
        // A plain AppCompatActivity hosts the list, so only FeedAdapter and the check-in row run,
        // without the main screen's fragments. The adapter's last two arguments are passed as
        // null.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView feed = new RecyclerView(activity);
        feed.setLayoutManager(new LinearLayoutManager(activity));
        List<FeedItem> items = new ArrayList<>();
        // The item is built for child 2001 only, and the Profile lookups below use the same id.
        items.add(new CheckInFeedItem(2001));
        feed.setAdapter(new FeedAdapter(items, activity, null, null));
        activity.setContentView(feed);
        // Children exist only after a layout pass, so rowText is read only once exactly one row is
        // there.
        idleUntil(() -> feed.getChildCount() == 1);
        assertEquals("Check Emil in", rowText(feed));

        // Emil has a health report: the first tap shows it and leaves him checked out
        feed.getChildAt(0).performClick();
        // The dialog is found through Robolectric's shadow, as the latest AlertDialog shown
        // anywhere in the test.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog report = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Health report", report.getTitle().toString());
        assertEquals(activity.getString(R.string.child_report_health_description), report.getMessage().toString());
        // The report dialog takes the place of the check-in, so after the first tap the status is
        // still CheckedOut.
        assertEquals(Status.StatusType.CheckedOut, Profile.getInstance().getChildById(2001).getStatus().getStatusType());

        // With the report already shown, the second tap checks the child in: the label turns to
        // the check-out form and the status to CheckedIn.
        feed.getChildAt(0).performClick();
        idleUntil(() -> "Check Emil out".equals(rowText(feed)));
        assertEquals(Status.StatusType.CheckedIn, Profile.getInstance().getChildById(2001).getStatus().getStatusType());

        // A third tap goes back to CheckedOut, so once the report has been shown the row
        // alternates between the two states.
        feed.getChildAt(0).performClick();
        idleUntil(() -> "Check Emil in".equals(rowText(feed)));
        assertEquals(Status.StatusType.CheckedOut, Profile.getInstance().getChildById(2001).getStatus().getStatusType());
    }

    @Test
    public void aBeaconRegionEntryShowsTheChildsCheckInItem() {
        // A phone with Bluetooth LE, location allowed
        Application app = ApplicationProvider.getApplicationContext();
        // The BLE feature and the fine and background location permissions are set before the
        // activity is built, because setup() runs its lifecycle at once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        // The location disclaimer accepted, the beacons of Emil's institution are monitored
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        AppSession.settle();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(activity);
        // Takes the first monitored region. The set must not be empty, or next() throws
        // NoSuchElementException.
        Region entrance = beacons.getMonitoredRegions().iterator().next();
        assertEquals("Solsikken entrance", entrance.getUniqueId());
        // Reporting INSIDE to every registered notifier imitates the library's callback for a
        // region entry, without a real scan.
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
            notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, entrance);
        }
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> Views.find(root, "Check Emil in") != null);
        // Only the child tied to the entered region gets a row, and the other seeded child must
        // stay absent.
        assertNull(Views.find(root, "Check Sofie in"));
    }

    @Test
    public void aGeofenceEnterShowsTheChildsCheckInItem() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        // Emil's institution's geofence, as GeofenceController stores it once Play services took it
        NamedGeofence gate = new NamedGeofence();
        gate.child = Profile.getInstance().getChildById(2001);
        gate.region = gate.child.institution.getValidRegions().get(0);
        // Stored as Gson JSON under the region's safe id. commit writes synchronously, so the
        // entry is there before the service runs.
        activity.getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE).edit()
                .putString(gate.region.getSafeId(), new Gson().toJson(gate)).commit();
        // The geofence is marshalled to bytes and sent as a list under the geofence_list extra,
        // with ENTER under the transition extra, as a geofencing event intent carries them.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) gate.geofence()).writeToParcel(parcel, 0);
        Intent enter = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(List.of(parcel.marshall())));
        // onHandleIntent is called directly on the service that Robolectric set up, so the
        // handling runs on the test thread.
        Robolectric.setupService(LocationIntentService.class).onHandleIntent(enter);
        idleUntil(() -> Views.find(activity.getWindow().getDecorView(), "Check Emil in") != null);
    }
}
