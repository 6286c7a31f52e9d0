/*
 * Plain holder for a week: a title and its array of day entries.
 */
package dk.velberel.bnet.area.attendance.old.models;

import dk.velberel.bnet.models.schedule.ScheduleDays;

public class PostPickupWeek {

    public String Title;
    public ScheduleDays[] Days;
}
