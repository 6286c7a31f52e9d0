/*
 * Calendar item for a child's health status record. Quality, status type and extra text come from
 * renamed JSON keys, and a getter shortens the time string for display.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.overview.HealthStatusQualityType;
import dk.velberel.bnet.feed.model.overview.HealthStatusType;

public class HealthStatusCalendarItem extends BaseCalendarItem {

    public int ChildId;
    public String TimeOfStatus;
    public String Comment;

    @SerializedName("Quality")
    public HealthStatusQualityType QualityType;

    @SerializedName("StatusType")
    public HealthStatusType HealthStatusType;

    @SerializedName("TypeSpecificInformation")
    public String SpecificInformation;

    /**
     * TimeOfStatus must be non-null. For example, "08:30:15" has its last colon at index 5 and
     * becomes "08:30", while "08:30" (last colon at index 2) is returned as it is.
     */
    public String getTimeOfStatus() {
        // Times given as HH:mm:ss are cut down to HH:mm
        if (TimeOfStatus.lastIndexOf(':') == 5) {
            return TimeOfStatus.substring(0, 5);
        }

        return this.TimeOfStatus;
    }
}
