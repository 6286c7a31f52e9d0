/*
 * Gson fills every field from the JSON key given in its annotation. Apart from the end date, the
 * object is read-only after parsing, and its values are exposed only through getters.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A self service action the municipality offers for a child's day care place
 * (registration, resignation, cancellation).
 */
public class Action implements Serializable {
    /**
     * Holds one of the ActionTypes constants. It is null when the key is missing or names no
     * constant.
     */
    @SerializedName("ActionType")
    private ActionTypes actionType;

    @SerializedName("Title")
    private String title;

    @SerializedName("Description")
    private String description;

    @SerializedName("ConfirmDescription")
    private String confirmDescription;

    /**
     * The child and institution ids default to 0 when their keys are missing.
     */
    @SerializedName("ChildObjectId")
    private int childObjectId;

    @SerializedName("InstitutionObjectId")
    private int institutionObjectId;

    /**
     * The three dates are null when the JSON lacks them. Nothing here checks their order.
     */
    @SerializedName("Date")
    private Date date;

    @SerializedName("EndDate")
    private Date endDate;

    @SerializedName("EarliestEndDate")
    private Date earliestEndDate;

    public ActionTypes getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getConfirmDescription() {
        return confirmDescription;
    }

    public int getChildObjectId() {
        return childObjectId;
    }

    public int getInstitutionObjectId() {
        return institutionObjectId;
    }

    public Date getDate() {
        return date;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * This is the only setter, so endDate is the one value that can change once the action has
     * been parsed.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getEarliestEndDate() {
        return earliestEndDate;
    }
}
