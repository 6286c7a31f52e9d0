/*
 * Header item for one week of the holiday list, holding the week's start calendar and the index
 * last chosen in its type spinner.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import dk.velberel.bnet.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CareRequirementsHeader implements ICareRequirementsItem {

    private final Calendar mTime;
    /**
     * -1 means nothing has been chosen yet; the header view skips setSelection in that case.
     */
    private int selectedIndex = -1;

    public CareRequirementsHeader(Calendar time) {
        mTime = time;
    }

    public Calendar getCalendar() {
        return mTime;
    }

    /**
     * The end is six days after the start, so a start on day 28 of a 30-day month yields '28. -
     * 04.' followed by the end's month name.
     */
    public String getDateRange() {
        Calendar end = Calendar.getInstance(Config.locale);
        end.setTime(mTime.getTime());
        end.add(Calendar.DAY_OF_YEAR, 6);
        SimpleDateFormat fmtFrom = new SimpleDateFormat("dd.' - '");
        SimpleDateFormat fmtTo = new SimpleDateFormat("dd. MMM");

        return fmtFrom.format(mTime.getTime()) + fmtTo.format(end.getTime());
    }

    public String getWeekNumber() {
        return String.valueOf(mTime.get(Calendar.WEEK_OF_YEAR));
    }

    @Override
    public type getType() {
        return type.HEADER;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
