/*
 * Holds one child's message summary as four public fields set together by the constructor, with no
 * serialization annotations and the last message date kept as a plain String.
 */
package dk.velberel.bnet.contactbook.models;

public class ChildMessageDataDtm {

    public int ChildId;
    public boolean HasUnreadMessage;
    public String LastMessage;
    public String LastMessageDate;

    public ChildMessageDataDtm(int childId, boolean hasUnreadMessage, String lastMessage, String lastMessageDate) {

        this.ChildId = childId;
        this.HasUnreadMessage = hasUnreadMessage;
        this.LastMessage = lastMessage;
        this.LastMessageDate = lastMessageDate;
    }
}
