/*
 * Bean for one child's conference booking reply: the chosen timeslot start, and whether the
 * booking is cancelled instead.
 */
package dk.velberel.bnet.models;

import java.util.Date;

public class ConferenceAnswer {

    private int ChildId;
    private Date TimeslotStart;
    private boolean CancelBooking;

    public int getChildId() {
        return ChildId;
    }

    public Date getTimeslotStart() {
        return TimeslotStart;
    }

    public boolean isCancelBooking() {
        return CancelBooking;
    }

    public void setCancelBooking(boolean cancelBooking) {
        this.CancelBooking = cancelBooking;
    }

    public void setChildId(int childId) {
        this.ChildId = childId;
    }

    /**
     * Stores the given Date reference itself, so later changes made to that Date object show
     * through here.
     */
    public void setTimeslotStart(Date timeslotStart) {
        this.TimeslotStart = timeslotStart;
    }
}
