/*
 * Holds one absence period of a user, with a comment. It is listed as an item that spans from its
 * first to its last absent day and sorts by the first day.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

public class Vacation implements Serializable, ListItem {

    public int Id;
    public int UserId;
    public String Comment;
    public Date FirstAbsentDay;
    public Date LastAbsentDay;

    @Override
    public int compareTo(Object another) {
        Vacation other = (Vacation) another;
        // An earlier start sorts first. Both FirstAbsentDay values must be non-null, or the
        // comparison throws.
        return FirstAbsentDay.compareTo(other.FirstAbsentDay);
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public Date getFrom() {
        return FirstAbsentDay;
    }

    @Override
    public Date getUntil() {
        return LastAbsentDay;
    }

    @Override
    public type getType() {
        return type.VACATION;
    }
}
