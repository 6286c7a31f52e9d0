/*
 * Holds one day of a holiday period: its date, type, chosen From and To times, and the default
 * times offered for that day. It is deserialized with Gson and shown as a DAY row in the holiday
 * list.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.api.Config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class CareRequirements implements  Serializable, ICareRequirementsItem {

    public Date DefaultFrom;

    public Date DefaultTo;

    public Date From;

    public Date To;

    @SerializedName("Date")
    public Date date;

    @SerializedName("Type")
    public PeriodType holidayType;

    public int Id;

    public enum PeriodType {
        Require,
        Vacation,
        Closed,
        NoReply
    }

    public CareRequirements() {
    }

    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance(Config.locale);
        c.setTime(date);

        return c;
    }

    /**
     * Two entries count as the same day when year and day of year match in Config.locale; the time
     * of day is ignored.
     */
    public boolean isEqual(CareRequirements cr) {
        return (cr.getCalendar().get(Calendar.YEAR) == this.getCalendar().get(Calendar.YEAR) && cr.getCalendar().get(Calendar.DAY_OF_YEAR) == this.getCalendar().get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public type getType() {
        return type.DAY;
    }
}
