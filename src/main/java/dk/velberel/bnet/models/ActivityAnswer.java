/*
 * Mutable bean holding one user's reply to an activity: whether they attend, how many additional
 * attendees come along, and a free-text comment.
 */
package dk.velberel.bnet.models;

public class ActivityAnswer {


    /**
     * Count of people beyond the user; stored exactly as given, because the setter applies no
     * range check.
     */
    private int additionalAttendees;
    private boolean attending;
    private String comment;
    private int userId;


    public int getAdditionalAttendees() {
        return additionalAttendees;
    }

    public String getComment() {
        return comment;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isAttending() {
        return attending;
    }

    public void setAdditionalAttendees(int additionalAttendees) {
        this.additionalAttendees = additionalAttendees;
    }

    public void setAttending(boolean attending) {
        this.attending = attending;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
