/*
 * One deserialized holiday period: its dates, deadline, completion flag and per-day care
 * requirements, shown as a list item spanning HolidayStart to HolidayEnd.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class HolidayPeriod implements ListItem, Serializable {

    public Date Deadline;

    public Date HolidayEnd;

    public Date HolidayStart;

    public int Id;

    public boolean IsComplete;

    public String Name;

    /**
     * A child id, which compareTo resolves through Profile to get a display name.
     */
    public int relavantFor;

    public Date ShowFrom;

    @SerializedName("CareRequirements")
    public List<CareRequirements> careRequirements;

    /**
     * An earlier HolidayStart sorts first. On equal starts the two children's display names are
     * compared, so periods for different children on the same dates sort by name.
     */
    @Override
    public int compareTo(Object another) {
        HolidayPeriod hp = (HolidayPeriod) another;
        if (HolidayStart.before(hp.HolidayStart)) {
            return -1;
        } else if (HolidayStart.after(hp.HolidayStart)) {
            return 1;
        } else {
            String me = Profile.getInstance().getChildById(relavantFor).getDisplayName();
            String them = Profile.getInstance().getChildById(hp.relavantFor).getDisplayName();
            return me.compareTo(them);
        }
    }

    @Override
    public Date getFrom() {
        return HolidayStart;
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public type getType() {
        return type.HOLIDAYPERIOD;
    }

    @Override
    public Date getUntil() {
        return HolidayEnd;
    }
}
