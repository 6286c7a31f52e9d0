/*
 * One week of a schedule, holding its days and ordered by SortOrder.
 */
package dk.velberel.bnet.models.schedule;

import java.io.Serializable;

public class ScheduleWeeks implements Comparable<ScheduleWeeks>, Serializable {

    public int Id;
    public String Title;
    public int SortOrder;
    public int OldSortOrder;
    public ScheduleDays[] Days;



    public ScheduleDays getDay(int day){
        // Scans the days in order and returns the first whose number matches, or null; Days must
        // not be null.
        for (ScheduleDays scheduleDay: Days) {
            if(scheduleDay.getDayOfWeekInt() == day){
                return scheduleDay;
            }
        }
        return null;
    }

    @Override
    public int compareTo(ScheduleWeeks another) {
        // Orders by subtraction: SortOrder 1 against 3 gives -2, so the first sorts earlier.
        return SortOrder - another.SortOrder;
    }
}
