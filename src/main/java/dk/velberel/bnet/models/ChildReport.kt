/*
 * Gson fills each field from the JSON key named in its annotation, and Serializable lets the whole
 * report be put into an Intent or Bundle.
 */
package dk.velberel.bnet.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChildReport(
    @SerializedName("ReportId")
    val reportId: String,
    @SerializedName("ReportType")
    val reportType: String,
    @SerializedName("LokaliseKeyReportName")
    val reportNameKey: String,
    @SerializedName("LokaliseKeyReportDescription")
    val reportDescriptionKey: String

) : Serializable
