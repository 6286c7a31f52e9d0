/*
 * Time slot with start and end, a child id and an occupied flag.
 */
package dk.velberel.bnet.feed.model;

import java.io.Serializable;
import java.util.Date;

public class Timeslot implements Serializable
{
    public Date SlotStart;
    public Date SlotEnd;
    public int ChildId;
    public boolean Occupied;
}
