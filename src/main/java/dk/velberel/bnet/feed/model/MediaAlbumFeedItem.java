/*
 * Media album entry that relies only on FeedItem's fields, including its media list.
 */
package dk.velberel.bnet.feed.model;

public class MediaAlbumFeedItem extends FeedItem
{
}
