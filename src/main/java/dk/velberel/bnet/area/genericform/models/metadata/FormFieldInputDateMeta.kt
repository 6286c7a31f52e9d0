/*
 * Describes the date input settings for a form field: whether it takes a date or a date with time,
 * and its bounds.
 */
package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The bounds stay raw strings, and each has its own separate format string.
 */
data class FormFieldInputDateMeta (
        @SerializedName("Type")                 val type: FormFieldInputDateType?,

        @SerializedName("DateMax")              val dateMax: String?,
        @SerializedName("DateMin")              val dateMin: String?,

        @SerializedName("DateMaxFormat")        val dateMaxFormat: String?,
        @SerializedName("DateMinFormat")        val dateMinFormat: String?
) : Serializable
{
    enum class FormFieldInputDateType: Serializable {
        DateTime,
        Date
    }
}
