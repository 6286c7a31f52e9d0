/*
 * Gson-mapped translation result whose JSON keys translatedText and detectedLanguageCode fill
 * translation and detectedLanguage.
 */
package dk.velberel.bnet.models.translation

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TranslationResponse(
        @SerializedName("translatedText")
        val translation: String,
        @SerializedName("detectedLanguageCode")
        val detectedLanguage: String
) : Serializable
