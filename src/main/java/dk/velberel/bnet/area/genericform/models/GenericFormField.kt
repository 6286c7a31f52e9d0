/*
 * Describes one field of a GenericForm, mapped by Gson from the JSON keys in each SerializedName.
 * The key LokaliseKey fills translationKey.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat

import java.io.Serializable

/**
 * isRequired, shouldResubmit and defaultValue are var, so they can change after parsing. Every
 * property except fieldType and isReadOnly may be null.
 */
data class GenericFormField(
        @SerializedName("FieldType") val fieldType: GenericFormFieldType,
        @SerializedName("MultiPartKey") val multiPartKey: String?,
        @SerializedName("MimeType") val mimeType: String?,
        @SerializedName("DisplayName") val displayName: String?,
        @SerializedName("IsReadOnly") val isReadOnly: Boolean,
        @SerializedName("IsRequired") var isRequired: Boolean?,
        @SerializedName("ShouldResubmit") var shouldResubmit: Boolean?,
        @SerializedName("DefaultValue") var defaultValue: String?,
        @SerializedName("DropDownValues") val dropDownValues: List<GenericFormPickerValue>?,
        @SerializedName("ValidationPattern") val validationPattern: InputFieldValidationFormat?,
        @SerializedName("LokaliseKey") val translationKey: String?,
        @SerializedName("MetaData") val metadata: String?
): Serializable
