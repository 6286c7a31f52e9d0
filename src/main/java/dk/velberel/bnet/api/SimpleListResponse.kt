/*
 * Wraps a list of T that Gson reads from the JSON key "Data".
 */
package dk.velberel.bnet.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SimpleListResponse<T>(
    @SerializedName("Data")
    val data:List<T>
): Serializable
