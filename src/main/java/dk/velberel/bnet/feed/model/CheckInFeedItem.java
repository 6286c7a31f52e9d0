/*
 * Feed entry whose constructor fixes its type to CheckIn and stores a final child id.
 */
package dk.velberel.bnet.feed.model;

import java.io.Serializable;

public class CheckInFeedItem extends FeedItem implements Serializable
{
    private final int mChildId;

    public CheckInFeedItem (int childId)
    {
        feedType = FeedItemType.CheckIn;
        mChildId = childId;
    }

    public int getChildId ( )
    {
        return mChildId;
    }
}
