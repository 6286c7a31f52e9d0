/*
 * Carries an outgoing contact-book message as public fields, with the text, child and institution
 * set by the constructor and an optional thread comment id.
 */
package dk.velberel.bnet.contactbook.models;

import java.io.Serializable;

public class ContactBookMessagePostDtm implements Serializable {
    public String Message;
    public int ChildId;
    public int InstitutionId;
    /**
     * The constructor does not set it, so it stays null until setThreadCommentId is called.
     */
    public String ThreadCommentId;

    public ContactBookMessagePostDtm(String message, int childId, int institutionId) {
        this.Message = message;
        this.ChildId = childId;
        this.InstitutionId = institutionId;
    }

    public String getThreadCommentId() {
        return ThreadCommentId;
    }

    public void setThreadCommentId(String threadCommentId) {
        ThreadCommentId = threadCommentId;
    }
}
