/*
 * Holds one child's unread-message count keyed by ChildObjectId; only the count has a setter.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;

public class ChildBadgeCountModel implements Serializable {
    private int ChildObjectId;
    private int UnreadMessagesCount;

    public int getChildObjectId() {
        return ChildObjectId;
    }

    public int getUnreadMessagesCount() {
        return UnreadMessagesCount;
    }

    public void setUnreadMessagesCount(final int unreadMessagesCount) {
        UnreadMessagesCount = unreadMessagesCount;
    }

}
