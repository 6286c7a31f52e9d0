package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A nemplads text (rules, help, contact; see TextTypes).
 */
public class TextWrapper implements Serializable {
    @SerializedName("Html")
    private String html;

    public String getHtml() {
        return html;
    }
}
