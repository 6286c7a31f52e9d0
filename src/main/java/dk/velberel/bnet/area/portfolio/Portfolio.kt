/*
 * Gson-mapped, Serializable record for one portfolio entry of a child; each Kotlin property is
 * filled from the JSON key named in its SerializedName annotation.
 */
package dk.velberel.bnet.area.portfolio

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class Portfolio(

    @SerializedName("Id")
    val fileId: String,

    @SerializedName("ChildId")
    val childId: Int,

    @SerializedName("Title")
    val title: String,

    @SerializedName("Description")
    val portfolioDescription: String,

    @SerializedName("PdfGenerated")
    val generationDate: Date
) : Serializable
