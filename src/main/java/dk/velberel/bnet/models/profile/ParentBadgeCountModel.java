/*
 * Groups the parent's unread NemPost count with a list of ChildBadgeCountModel entries; Profile
 * keeps it under the BadgeCounts key.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.List;

public class ParentBadgeCountModel implements Serializable {
    private int UnreadNemPostCount;
    private List<ChildBadgeCountModel> Children;

    public List<ChildBadgeCountModel> getChildren() {
        return this.Children;
    }

    public int getUnreadNemPostCount() {
        return UnreadNemPostCount;
    }

    public void setUnreadNemPostCount(final int unreadNemPostCount) {
        UnreadNemPostCount = unreadNemPostCount;
    }

}
