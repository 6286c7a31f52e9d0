/*
 * Carries one per-character input rule, filled by Gson from the JSON key named in each annotation.
 */
package dk.velberel.bnet.area.genericform.models.inputvalidation

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The charInputIndex property holds the CharInputType read from key CharInputType.
 */
data class InputCharValidationFormat (
    @SerializedName("CharIndex")            val charIndex: Int,
    @SerializedName("CharInputType")        val charInputIndex: CharInputType,
    @SerializedName("CharActionType")       val charActionType: CharActionType,
    @SerializedName("InsertChar")           val insertChar: String?
) : Serializable
