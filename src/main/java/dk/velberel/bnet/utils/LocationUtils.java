/*
 * Builds string keys for beacons and geofences by joining their identifying fields with
 * underscores; for example, getGeofenceKey(12, 7) gives "12_7".
 */
package dk.velberel.bnet.utils;

import dk.velberel.bnet.models.profile.BeaconModel;

public class LocationUtils {
    public static String getBeaconModelKey(BeaconModel model) {
        return model.Name + "_" + model.Uuid.toString() + "_" + String.valueOf(model.Major) + "_" + String.valueOf(model.Minor);
    }

    public static String getGeofenceKey(int profileId, int instId) {
        return String.valueOf(profileId) + "_" + String.valueOf(instId);
    }
}
