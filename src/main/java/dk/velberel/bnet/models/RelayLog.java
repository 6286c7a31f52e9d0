/*
 * Holds one relay and whether consent was given for it for a child. It sorts by relay name and is
 * listed as an item whose id is the relay id, with no date range.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

public class RelayLog implements Serializable, ListItem {

    public int ChildId;
    public int RelayId;
    public String RelayName;
    public boolean ConsentGiven;

    @Override
    public int compareTo(Object another) {
        RelayLog other = (RelayLog) another;
        // Both RelayName values must be non-null for the comparison.
        return RelayName.compareTo(other.RelayName);
    }

    @Override
    public int getId() {
        return RelayId;
    }

    @Override
    public Date getFrom() {
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }

    @Override
    public type getType() {
        return type.RELAYLOG;
    }
}
