/*
 * Dated message for a user at an institution, listed as a ListItem whose start and end are both
 * the message date.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

public class DailyMessage implements ListItem, Serializable {
    public int UserId;
    public int InstitutionId;
    public java.util.Date Date;
    public String Message;

    /**
     * Newest first: an earlier Date returns 1, so sorting puts later messages ahead. A
     * non-DailyMessage argument throws ClassCastException.
     */
    public int compareTo(Object another) {
        DailyMessage dm = (DailyMessage) another;
        if (Date.before(dm.Date)) {
            return 1;
        } else if (Date.after(dm.Date)) {
            return -1;
        } else {
            return 0;
        }

    }

    /**
     * The poster's UserId serves as the list item id.
     */
    @Override
    public int getId() {
        return UserId;
    }

    @Override
    public Date getFrom() {
        return Date;
    }

    @Override
    public Date getUntil() {
        return Date;
    }

    @Override
    public type getType() {
        return type.DAILYMESSAGE;
    }

}
