/*
 * Static helpers that change unread counters in place on the profile's shared badge-count model.
 * Both do nothing when the profile has no badge counts yet.
 */
package dk.velberel.bnet.badges;

import dk.velberel.bnet.models.profile.ChildBadgeCountModel;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;

public class BadgeHelper {
    public static void removeBadgeCountFromChildMessage(int childObjectId) {
        ParentBadgeCountModel parentBadgeCountModel = Profile.getInstance().getBadgeCounts();
        if (parentBadgeCountModel != null) {
            for (ChildBadgeCountModel child : parentBadgeCountModel.getChildren()) {
                // Every child with a matching id is reset, so duplicate entries are all cleared.
                if (child.getChildObjectId() == childObjectId) {
                    child.setUnreadMessagesCount(0);
                }
            }
        }
    }

    public static void removeBadgeCountFromInbox() {
        ParentBadgeCountModel parentBadgeCountModel = Profile.getInstance().getBadgeCounts();
        if (parentBadgeCountModel != null) {
            // Each call subtracts exactly one, e.g. a count of 3 becomes 2.
            parentBadgeCountModel.setUnreadNemPostCount(parentBadgeCountModel.getUnreadNemPostCount() - 1);
        }
    }

}
