/*
 * List header for one week of pickups. It is built from the week's starting Calendar and a name,
 * and gives the week number and a date range.
 */
package dk.velberel.bnet.area.attendance.old.models;

import dk.velberel.bnet.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PickupWeekHeader implements IPickupItem {

    private final Calendar mCalendar;
    private final String mName;
    private int currentChildId;

    public PickupWeekHeader(Calendar calendar, String name) {
        mCalendar = calendar;
        mName = name;
    }

    public int getCurrentChildId() {
        return currentChildId;
    }

    public void setCurrentChildId(int currentChildId) {
        this.currentChildId = currentChildId;
    }

    @Override
    public type getType() {
        return type.HEADER;
    }

    public String getWeekNumber() {
        return String.valueOf(mCalendar.get(Calendar.WEEK_OF_YEAR));
    }

    public String getName() {
        return mName;
    }

    /**
     * The end date is six days after the start, so a week starting on 3 March shows "03. - 09.
     * Mar", with the month text in the default locale. The start's month is not printed.
     */
    public String getDateRange() {
        Calendar weekend = Calendar.getInstance(Config.locale);
        weekend.setTime(mCalendar.getTime());
        weekend.add(Calendar.DAY_OF_YEAR, 6);

        SimpleDateFormat week = new SimpleDateFormat("dd.' - '");
        SimpleDateFormat weekend_format = new SimpleDateFormat("dd. MMM");
        return week.format(mCalendar.getTime()) + weekend_format.format(weekend.getTime());
    }

    /**
     * Every header reports id 0 and compares equal to any other item.
     */
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
