/*
 * Public-field holder for one user's absence span, with its type, cause and comment.
 */
package dk.velberel.bnet.sharedmenu.dataobjects;

import java.util.Date;

public class AbsenceData {
    public Date FirstAbsentDay, LastAbsentDay;
    public int UserId;
    public String Type;
    public String Cause;
    public String Comment;
}
