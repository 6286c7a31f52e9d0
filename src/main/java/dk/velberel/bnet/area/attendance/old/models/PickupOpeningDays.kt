/*
 * Gson-mapped opening-day entry whose Opens and Closes text AttendanceManager splits at a colon
 * into hour and minute.
 */
package dk.velberel.bnet.area.attendance.old.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PickupOpeningDays(@SerializedName("DayOfWeek") val dayOfWeek: String,
                             @SerializedName("Opens") val opens: String,
                             @SerializedName("Closes") val closes: String) : Serializable
