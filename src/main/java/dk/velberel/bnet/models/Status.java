package dk.velberel.bnet.models;

import dk.velberel.bnet.R;

import java.io.Serializable;

/**
 * A child's check-in state as the server names it ("CheckedIn", "CheckedOut", "Sleeping").
 */
public class Status implements Serializable {

    /**
     * The constant names must stay as the server spells them, since getStatusType and setStatus
     * map by name().
     */
    public enum StatusType {
        CheckedIn,
        CheckedOut,
        Sleeping
    }

    public String Status;

    /**
     * @return the state as a type; a state the app doesn't know counts as checked out.
     */
    public StatusType getStatusType() {
        for (StatusType type : StatusType.values()) {
            // The match is exact and case-sensitive; a null Status matches nothing.
            if (type.name().equals(Status)) {
                return type;
            }
        }
        return StatusType.CheckedOut;
    }

    public void setStatus(StatusType type) {
        Status = type.name();
    }

    /**
     * Picks the icon for the given type, not this object's Status. Anything other than CheckedIn
     * or Sleeping gets the checked-out icon.
     */
    public int getIcon(StatusType type) {
        switch (type) {
            case CheckedIn:
                return R.drawable.status_checkedin;
            case Sleeping:
                return R.drawable.status_sleeping;
            default:
                return R.drawable.status_checkedout;
        }
    }
}
