package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A parent's notification (wish) for a place in an institution from a start date.
 * Created and deleted through api/notification/createnotification and deletenotification.
 */
public class Notification implements Serializable {
    @SerializedName("InstitutionName")
    private String institutionName;

    @SerializedName("InstitutionObjectId")
    private int institutionObjectId;

    @SerializedName("StartDate")
    private Date startDate;

    /**
     * childObjectId and institutionObjectId have no getters; only reflection reads them.
     */
    @SerializedName("ChildObjectId")
    private int childObjectId;

    /**
     * There are no setters, so values are set only here or by Gson reflection.
     */
    public Notification(String institutionName, int institutionObjectId, Date startDate, int childObjectId) {
        this.institutionName = institutionName;
        this.institutionObjectId = institutionObjectId;
        this.startDate = startDate;
        this.childObjectId = childObjectId;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public Date getStartDate() {
        return startDate;
    }
}
