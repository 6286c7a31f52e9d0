/*
 * Describes one multipart section as a key, value and MIME type; the class is open, so subclasses
 * can add to it.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class MultipartSection(
    @SerializedName("Key")
    val key: String,
    @SerializedName("Value")
    val value: String,
    @SerializedName("MimeType")
    val mimeType: String,
    ): Serializable
