/*
 * Describes a child's institution with its check-in locations and beacons. getValidRegions turns
 * it into a list of usable GPS regions, falling back to the institution's own coordinates when no
 * location list exists.
 */
package dk.velberel.bnet.models.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Institution implements Serializable {

    public int InstitutionId;

    public double Latitude;

    public double Longitude;

    @SerializedName("Locations")
    public List<CheckinGPSRegion> checkinGPSRegions;

    @SerializedName("Beacons")
    public List<BeaconModel> checkinBeaconRegions;

    public List<CheckinGPSRegion> getValidRegions() {
        List<CheckinGPSRegion> validRegions = new ArrayList<>();
        // if locations null, then fall back to single gps.
        if (checkinGPSRegions != null) {
            // A non-null but empty Locations list yields an empty result, because the fallback
            // applies only when the list is absent.
            for (CheckinGPSRegion region : checkinGPSRegions) {
                if (region.isValid()) {
                    validRegions.add(region);
                }
            }
        } else if (isLatitudeAndLongitideValid()) {
            // The id is the two doubles concatenated, so 55.6 and 12.5 give "55.612.5".
            String uniqueRegionId = "" + Latitude + Longitude;
            CheckinGPSRegion region = new CheckinGPSRegion(uniqueRegionId, InstitutionId, "", Latitude, Longitude, 100);
            validRegions.add(region);
        }
        return validRegions;
    }

    public Boolean isLatitudeAndLongitideValid() {
        // A coordinate of exactly 0 counts as unset, so a point on the equator or the prime
        // meridian is treated as invalid.
        if (Latitude == 0 || Longitude == 0) {
            return false;
        }
        return true;
    }
}
