/*
 * Lets callers read attachments from any feed entry type that carries them.
 */
package dk.velberel.bnet.feed.model;

public interface IAttachmentFeedItem
{
    FeedAttachment[] getAttachments ( );
}
