/*
 * News entry adding an attachment array, read from the Attachments key and exposed through
 * IAttachmentFeedItem.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

public class NewsFeedItem extends FeedItem implements IAttachmentFeedItem
{
    @SerializedName("Attachments")
    public FeedAttachment[] attachments;

    @Override
    public FeedAttachment[] getAttachments ( )
    {
        return attachments;
    }
}
