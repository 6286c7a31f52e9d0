/*
 * Holds one entry of a form list, mapped by Gson from the JSON keys in each SerializedName.
 * metadata and drawableIconID may be null.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FormListItemModel(
        @SerializedName("Id") val id: String,
        @SerializedName("DisplayName") val displayName: String,
        @SerializedName("StatusIconKey") val statusIconKey: String,
        @SerializedName("MetaData") val metadata: String?,
        @SerializedName("internalDrawableID") val drawableIconID: Int?
) : Serializable
