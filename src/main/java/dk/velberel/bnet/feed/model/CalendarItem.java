/*
 * Plain holder pairing one date with the list of event strings for it.
 */
package dk.velberel.bnet.feed.model;

import java.util.Date;
import java.util.List;

public class CalendarItem {
    public Date date;
    public List<String> events;
}
