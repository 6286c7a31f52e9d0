/*
 * Holds a whole form as mapped by Gson: whether it can be submitted, its fields in list order, and
 * any additional multipart sections.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericForm (
        @SerializedName("IsSubmittable") val isSubmittable: Boolean,
        @SerializedName("Fields") val fields: List<GenericFormField>,
        @SerializedName("AdditionalMultiPartSections") val additionalMultiPartSectionValues: List<MultipartSection>
): Serializable
