/*
 * Groups the unread mail count with arrays of feed, notification and sticky entries and per-user
 * future registration flags.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;

public class InitFeedItem {
    public int UnreadMailCount;
    public IFeedItem[] FeedItems;
    public NotificationFeedItem[] NotificationItems;
    public StickyFeedItem[] StickyItems;
    @SerializedName("FutureRegistrations")
    public FutureRegistrations[] futureRegistrations;
}
