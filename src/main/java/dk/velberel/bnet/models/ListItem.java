/*
 * Common contract for list entries: an id, a from/until date range and a type tag from the nested
 * enum. It extends raw Comparable, so each implementer defines its own ordering and casts the
 * argument itself.
 */
package dk.velberel.bnet.models;

import java.util.Date;

public interface ListItem extends Comparable {
    public enum type{
        ILLNESS,
        VACATION,
        DAILYMESSAGE,
        PLAYDATE,
        HOLIDAYPERIOD,
        RELAYLOG,
        CONTACT,
        QUESTIONAIRE, PAGER, TEXT, FILTERFIELD, VACATIONPERIOD
    }
    public int getId();
    public Date getFrom();
    public Date getUntil();
    public type getType();
}
