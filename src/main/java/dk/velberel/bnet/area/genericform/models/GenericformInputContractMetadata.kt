/*
 * Carries two multipart key strings, one for signature input and one for image input, read by Gson
 * from JSON.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericformInputContractMetadata(
    @SerializedName("InputSignatureMultiPartKey")
    val inputSignatureMultipartKey: String,
    @SerializedName("InputImagesMultiPartKey")
    val inputImagesMultipartKey: String
): Serializable
