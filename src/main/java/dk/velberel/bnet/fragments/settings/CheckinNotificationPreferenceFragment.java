/*
 * Shows the settings that check-in notifications depend on, plus the regions watched for each
 * child. onCreateView inflates the layout and finds the views. It then sets the
 * location-permission, high-accuracy location mode and Bluetooth indicators and wires their rows
 * to the matching system screens or toggle. onResume rebuilds the region list from the profile's
 * children and the cached enter, exit and notification times. It re-reads the three indicators
 * when the fragment resumes without a fresh view. mContext, captured in onCreate, is shared by all
 * these steps.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fragments.settings.Adapters.CheckinNotificationLocationRecycleAdapter;
import dk.velberel.bnet.fragments.settings.Models.RegionMetaModel;
import dk.velberel.bnet.models.profile.BeaconModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Institution;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.BluetoothUtils;
import dk.velberel.bnet.utils.LocationCacheUtils;
import dk.velberel.bnet.utils.LocationUtils;
import dk.velberel.bnet.views.CustomIsItemTickedView;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CheckinNotificationPreferenceFragment extends PreferenceFragment {
    private Switch mBluetoothStatus;
    private Context mContext;
    private CustomIsItemTickedView mLocationSettingsContainer;
    private CustomIsItemTickedView mPermissionSettingsContainer;
    private EmptyRecyclerView mRecyclerView;
    private View mView;
    private RelativeLayout mBlueToothContainer;
    private CheckinNotificationLocationRecycleAdapter mRecycleAdapter;
    private List<RegionMetaModel> mDataList;
    /**
     * True only between onCreateView and the next onResume, so the resume that directly follows
     * view creation skips repeating the status checks just done there.
     */
    private boolean onCreateViewCalled = false;

    /**
     * Plain concatenation of decimal strings with no separator, e.g. 55.6, 12.5 and child 7 give
     * "55.612.57".
     */
    private String getCustomLocationIdentifier(double latitude, double longitude, int childId) {
        return String.valueOf(latitude) + String.valueOf(longitude) + String.valueOf(childId);
    }

    /**
     * Creates the adapter once and afterwards hands it each new list; mDataList must already be
     * built by setupAdapterData.
     */
    private void initAdapter() {
        if (mRecycleAdapter == null) {
            mRecycleAdapter = new CheckinNotificationLocationRecycleAdapter(mDataList, mContext);
            mRecyclerView.setAdapter(mRecycleAdapter);
        } else {
            mRecycleAdapter.updateAdapter(mDataList);
        }
    }

    private void initViews() {
        mRecyclerView = mView.findViewById(R.id.fragment_checkin_notification_recycleview_location_data);
        mLocationSettingsContainer = mView.findViewById(R.id.fragment_checkin_notification_location_settings_container);
        mPermissionSettingsContainer = mView.findViewById(R.id.fragment_checkin_notification_permission_settings_container);
        mBlueToothContainer = mView.findViewById(R.id.fragment_checkin_notification_bluetooth_container);

        String locationSettingsText = mContext.getResources().getString(R.string.settings_pref_header_checkin_notification_location);
        mLocationSettingsContainer.init(locationSettingsText);

        String permissionSettingsText = mContext.getResources().getString(R.string.settings_pref_header_checkin_notification_permission);
        mPermissionSettingsContainer.init(permissionSettingsText);
    }

    private void openLocationSettings(View view) {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void setupAdapterData() {
        // A fresh list on each call, so repeated resumes replace the rows rather than append to
        // them.
        mDataList = new ArrayList<>();
        List<Child> children = Profile.getInstance().getChildList();

        LocationCacheUtils locationCacheUtils = LocationCacheUtils.getInstance(mContext);
        for (Child child : children) {
            // Children whose beacon regions are null or empty go straight to their geofence row.
            if (child.institution.checkinBeaconRegions != null && !child.institution.checkinBeaconRegions.isEmpty()) {
                for (BeaconModel beaconModel : child.institution.checkinBeaconRegions) {
                    String identifier = LocationUtils.getBeaconModelKey(beaconModel);

                    // true marks a beacon row, and its cached times are looked up by the beacon's
                    // key.
                    RegionMetaModel regionMetaModel = new RegionMetaModel(true, beaconModel.Name, identifier);
                    regionMetaModel.setDateEnterRegion(locationCacheUtils.getLocationEnteredTime(identifier));
                    regionMetaModel.setDateExitRegion(locationCacheUtils.getLocationExitTime(identifier));
                    regionMetaModel.setDateLastNotification(locationCacheUtils.getLocationNotificationTime(identifier));

                    mDataList.add(regionMetaModel);
                }
            }

            // Every child gets one geofence row after any beacon rows, so a child with two beacons
            // yields three rows; child.institution is dereferenced here for every child, so it
            // must be non-null.
            String identifier = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);
            String value = child.institution.Latitude + " - " + child.institution.Longitude;
            // The row is keyed by coordinates plus child id, while its cached enter and exit times
            // come from the geofence key; unlike beacon rows it gets no last-notification time.
            String customKey = getCustomLocationIdentifier(child.institution.Latitude, child.institution.Longitude, child.id);
            RegionMetaModel regionMetaModel = new RegionMetaModel(false, value, customKey);
            regionMetaModel.setDateEnterRegion(locationCacheUtils.getLocationEnteredTime(identifier));
            regionMetaModel.setDateExitRegion(locationCacheUtils.getLocationExitTime(identifier));
            regionMetaModel.setLatitude(child.institution.Latitude);
            regionMetaModel.setLongitude(child.institution.Longitude);


            mDataList.add(regionMetaModel);
        }
    }

    private void setupBluetoothStatus() {
        // When Bluetooth is not supported the switch keeps its current state.
        if (BluetoothUtils.isBluetoothSupported(mContext)) {
            mBluetoothStatus.setChecked(BluetoothUtils.isBluetoothEnabled());
        }
    }

    private void setupLocationCheckStatus() {
        try {
            // Only high-accuracy mode counts as ready; battery-saving, sensors-only or off all
            // leave the row unchecked.
            if (android.provider.Settings.Secure.getInt(mContext.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE) == android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                mLocationSettingsContainer.setChecked(true);
            } else {
                mLocationSettingsContainer.setChecked(false);
            }
        } catch (Settings.SettingNotFoundException e) {
            /* Location mode setting was not found */
            e.printStackTrace();
            // A missing setting is treated like disabled location.
            mLocationSettingsContainer.setChecked(false);
        }
    }

    private void setupOnClickSettings() {
        mPermissionSettingsContainer.setOnClickListener(view -> {
            Intent intent = new Intent();
            // Opens this app's own details page in system settings, where its location permission
            // can be changed.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
            mContext.startActivity(intent);
        });
        mLocationSettingsContainer.setOnClickListener(this::openLocationSettings);
        // The switch shows the state that switchBluetooth returns after toggling, not a value
        // computed here.
        mBlueToothContainer.setOnClickListener(callback -> mBluetoothStatus.setChecked(BluetoothUtils.switchBluetooth()));
    }

    private void setupPermissionCheckStatus() {
        // From Android 10 (Q) on, location in the background needs its own
        // ACCESS_BACKGROUND_LOCATION grant, so that grant is checked; older versions only check
        // fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mPermissionSettingsContainer.setChecked(true);
            } else {
                mPermissionSettingsContainer.setChecked(false);
            }
        } else {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mPermissionSettingsContainer.setChecked(true);
            } else {
                mPermissionSettingsContainer.setChecked(false);
            }
        }
    }

    private void setupViews() {
        // Lets the list scroll with its surrounding layout instead of on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mBluetoothStatus = mView.findViewById(R.id.fragment_checkin_notification_switch_bluetooth_status);

        // The Bluetooth row is made visible only when beacons are enabled and the device supports
        // Bluetooth; otherwise it keeps the visibility set in the layout.
        if (Config.hasBeacons) {
            if (BluetoothUtils.isBluetoothSupported(mContext)) {
                mBlueToothContainer.setVisibility(View.VISIBLE);
            }
        }
        // The region list is hidden when the check-in section is off in Config, though its data is
        // still built on every resume.
        mRecyclerView.setVisibility(Config.hasNotificationCheckinSection ? View.VISIBLE : View.GONE);
    }

    public CheckinNotificationPreferenceFragment newInstance() {
        return new CheckinNotificationPreferenceFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here for the view setup and resume code; onCreate runs before onCreateView, so
        // the context is set by then.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onCreateViewCalled = true;
        mView = inflater.inflate(R.layout.fragment_checkin_notification, container, false);

        initViews();
        setupViews();
        setupPermissionCheckStatus();
        setupLocationCheckStatus();
        setupBluetoothStatus();
        setupOnClickSettings();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On a resume without a new view, for example when returning from a system settings
        // screen, the indicators may be stale and are read again.
        if (!onCreateViewCalled) {
            setupPermissionCheckStatus();
            setupLocationCheckStatus();
            setupBluetoothStatus();
        }

        setupAdapterData();
        initAdapter();

        // Cleared so that later resumes refresh the indicators.
        onCreateViewCalled = false;
    }
}
