/*
 * Holds one picker option read by Gson from Key, Value and LokaliseKey; only the value is declared
 * non-null.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericFormPickerValue(
    @SerializedName("Key")
    val key: String?,
    @SerializedName("Value")
    val value: String,
    @SerializedName("LokaliseKey")
    val translationKey: String?
): Serializable
