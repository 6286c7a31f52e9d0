package dk.velberel.bnet.models.nemplads;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A nemplads text (rules, help, contact; see TextTypes).
 */
public class TextWrapper implements Serializable {
    @SerializedName("Html")
    private String html;

    /** The text as the screen shows it, its HTML rendered. */
    public CharSequence getHtml() {
        // Parses the html anew on every call, and html must not be null.
        return Html.fromHtml(html);
    }
}
