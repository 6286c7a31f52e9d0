/*
 * Holds the fields common to the calendar item classes shown here. Gson fills the type, id, start
 * and end dates and recipients from the JSON keys named in the annotations, and each subclass adds
 * its own fields. The recipient helpers scan the recipient list. compareTo orders items by start
 * time, but puts an Unknown-type item first among the items of its day.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.CalendarRecipient;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseCalendarItem implements Comparable<BaseCalendarItem>, Serializable {

    @SerializedName("ItemType")
    public CalendarItemType itemType;

    @SerializedName("Id")
    public String Id;

    @SerializedName("StartDate")
    public Date startDate;

    @SerializedName("EndDate")
    public Date endDate;

    @SerializedName("Recipients")
    public List<CalendarRecipient> recipients;

    /**
     * Copies the recipient ids in list order. recipients must be non-null, and an empty list gives
     * an empty array.
     */
    public int[] getRecipientIds() {
        int[] ids = new int[recipients.size()];
        for (int i = 0; i < recipients.size(); i++) {
            ids[i] = recipients.get(i).Id;
        }
        return ids;
    }

    /**
     * Does a linear scan that returns false for an empty list. Like getRecipientIds, it
     * dereferences recipients, so that list must be set.
     */
    public boolean isRecipient(int childId) {
        for (CalendarRecipient recipient : recipients) {
            if (recipient.Id == childId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(@NonNull BaseCalendarItem o) {
        // If either start date is null, the two items compare as equal (0), so under a stable sort
        // they keep their relative order.
        if ((startDate != null) && (o.startDate != null)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);

            Calendar otherCalendar = Calendar.getInstance();
            otherCalendar.setTime(o.startDate);

            // Same day means equal YEAR and DAY_OF_YEAR in the default time zone. On such a day an
            // Unknown-type item sorts first whatever the time, e.g. an Unknown item at 12:00 goes
            // before an activity at 08:00 that day.
            if (calendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR) &&
                    (calendar.get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR)) &&
                        this.itemType == CalendarItemType.Unknown) {
                return -1;
            } else if (calendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR) &&
                    (calendar.get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR)) &&
                        o.itemType == CalendarItemType.Unknown) {
                return 1;
            } else if (startDate.before(o.startDate)) {
                return -1;
            } else if (startDate.after(o.startDate)) {
                return 1;
            }
        }
        return 0;
    }
}
