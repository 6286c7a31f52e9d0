/*
 * Feed entry that adds only a free-text message to the shared FeedItem fields.
 */
package dk.velberel.bnet.feed.model;

public class DailyMessageFeedItem extends FeedItem
{
    public String message;
}
