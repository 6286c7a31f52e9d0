/*
 * Serializable mail message holding sender, recipient, subject, body, attachments and folder
 * state, ordered newest first.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

public class PostMessage implements Serializable, Comparable<PostMessage> {
    public String ToEmail;
    public String ToName;
    public String Cpr;
    public Date TimeStamp;
    public String FromEmail;
    public String FromName;
    public String Subject;
    public String Body;
    public int AttachmentCount;
    public PostAttachment[] Attachments;
    public int MailFolder;
    public int MailId;
    public boolean MailOpened;
    public int ItemNo;
    public int ItemCount;
    public int NemBoernRecipientCpr;

    /**
     * A later TimeStamp sorts first, because an earlier one on this message returns 1. A null
     * TimeStamp throws NullPointerException.
     */
    @Override
    public int compareTo(PostMessage another) {
        if(TimeStamp.before(another.TimeStamp)){
            return 1;
        }else if(TimeStamp.after(another.TimeStamp)){
            return -1;
        }
        return 0;
    }
}
