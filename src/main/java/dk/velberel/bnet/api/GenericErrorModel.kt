/*
 * Holds an error title and message, which Gson reads from the JSON keys "Title" and "Message".
 */
package dk.velberel.bnet.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GenericErrorModel(
    @SerializedName("Title")
    val title:String,
    @SerializedName("Message")
    val message: String
):Serializable
