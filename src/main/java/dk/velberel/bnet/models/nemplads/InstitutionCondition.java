package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A special condition of an institution (shown as one line of a list).
 */
public class InstitutionCondition implements Serializable {
    /**
     * The only field: a condition is just its description text.
     */
    @SerializedName("Description")
    public String description;
}
