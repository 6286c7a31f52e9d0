/*
 * Gson-mapped check-in area: a circle of rangeInMeters around a latitude and longitude, tied to an
 * institution, with helpers for an identifier and a validity check.
 */
package dk.velberel.bnet.models.profile

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CheckinGPSRegion(
        @SerializedName("Id")
        var regionId: String,
        @SerializedName("InstitutionId")
        var institutionId: Int,
        @SerializedName("Name")
        var name: String,
        @SerializedName("Latitude")
        var latitude: Double,
        @SerializedName("Longitude")
        var longitude: Double,
        @SerializedName("RangeInMeters")
        var rangeInMeters: Int) : Serializable {

    /**
     * Yields regionId unless it equals one of the two excluded strings, else institutionId as
     * text, so institution 42 gives "42".
     */
    fun getSafeId(): String {
        if (regionId != null && !regionId.equals("00000000-0000-0000-0000-000000000000") && !regionId.equals("")) {
            return regionId
        }

        return "" + institutionId
    }

    /**
     * False if regionId is empty or any of latitude, longitude, institution id or range is exactly
     * zero.
     */
    fun isValid(): Boolean {
        val lat: Double = latitude ?: 0.0
        val lng: Double = longitude ?: 0.0
        val instId: Int = institutionId ?: 0
        val rangeMeters: Int = rangeInMeters ?: 0

        return regionId != null && lat != 0.0
                && lng != 0.0
                && instId != 0
                && rangeMeters != 0
                && !TextUtils.isEmpty(regionId)
    }
}
