/*
 * Gson-mapped calendar day that holds its date and its item list; the SerializedName values give
 * the JSON keys Day and CalendarItems.
 */
package dk.velberel.bnet.calendar.models;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CalendarDay implements Serializable {

    @SerializedName("Day")
    public Date day;
    @SerializedName("CalendarItems")
    public List<BaseCalendarItem> calendarItems;
}
