/*
 * Carries the input rules for a whole field: colours for passed and failed validation, length
 * limits, text to insert before and after, and a list of per-character rules.
 */
package dk.velberel.bnet.area.genericform.models.inputvalidation

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property is nullable, so a key missing from the JSON leaves that rule as null.
 */
data class InputFieldValidationFormat (
    @SerializedName("SuccessfulValidationColor")    val successfulValidationColor: String?,
    @SerializedName("FailedValidationColor")        val failedValidationColor: String?,
    @SerializedName("MinLength")                    val minLength: Int?,
    @SerializedName("MaxLength")                    val maxLength: Int?,

    @SerializedName("InsertPrefix")                 val insertPrefix: String?,
    @SerializedName("InsertSuffix")                 val insertSuffix: String?,

    @SerializedName("InputCharValidationFormats")   val inputCharValidationFormats: List<InputCharValidationFormat>?
) : Serializable
