/*
 * Ties a check-in GPS region to a child and builds a Play Services geofence from that region.
 * Sorting and the geofence request id both use the region's safe id, so a triggered geofence can
 * be matched back to its entry by that string.
 */
package dk.velberel.bnet.geofence;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;

import dk.velberel.bnet.models.profile.CheckinGPSRegion;
import dk.velberel.bnet.models.profile.Child;

public class NamedGeofence implements Comparable {
    public CheckinGPSRegion region;
    public Child child;

    @Override
    public int compareTo(@NonNull Object another) {
        NamedGeofence other = (NamedGeofence) another;
        return region.getSafeId().compareTo(other.region.getSafeId());
    }

    /**
     * Builds a circle around the region's coordinates with its range as the radius. The geofence
     * never expires and reports enter, exit and dwell, with dwell after 2000 ms inside.
     */
    public Geofence geofence() {
        return new Geofence.Builder()
            .setRequestId(region.getSafeId())
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
            .setCircularRegion(region.getLatitude(), region.getLongitude(), region.getRangeInMeters())
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setLoiteringDelay(2000)
            .build();
    }
}
