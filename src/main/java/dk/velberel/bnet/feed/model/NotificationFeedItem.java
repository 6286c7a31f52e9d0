/*
 * Notification entry with a date range, child names, a host flag, an answer flag and a
 * notification kind.
 */
package dk.velberel.bnet.feed.model;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.fragments.PlaydateFragment;

import java.io.Serializable;
import java.util.Date;

public class NotificationFeedItem extends FeedItem implements Serializable
{
    public Date DateFrom;
    public Date DateTo;
    public String InviteeChildName;
    public String HostChildName;
    public boolean Host;

    public NotificationItemType NotificationType;

    /**
     * Always reports Notification, whatever the deserialized feedType field holds.
     */
    @Override
    public FeedItemType getFeedType ( )
    {
        return FeedItemType.Notification;
    }

    public boolean HasAnswered;

    public enum NotificationItemType {
        Playdate
    }

    /**
     * Returns a new PlaydateFragment whatever the notification kind.
     */
    public Fragment getFragment ( )
    {
        return PlaydateFragment.newInstance();
    }
}
