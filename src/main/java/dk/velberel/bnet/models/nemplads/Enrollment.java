/*
 * A read-only model that Gson fills from InstitutionName, StartDate, EndDate and DateEndConfirmed.
 * It has getters and no setters.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A child's enrollment in a day care institution, current or future.
 */
public class Enrollment implements Serializable {
    @SerializedName("InstitutionName")
    private String institutionName;

    @SerializedName("StartDate")
    private Date startDate;

    /**
     * Null when the JSON carries no end date.
     */
    @SerializedName("EndDate")
    private Date endDate;

    /**
     * Like any boolean field, this is false when the key is missing.
     */
    @SerializedName("DateEndConfirmed")
    private boolean dateEndConfirmed;

    public String getInstitutionName() {
        return institutionName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isDateEndConfirmed() {
        return dateEndConfirmed;
    }
}
