/*
 * Common read and write view of a feed entry, implemented by FeedItem over its Gson-mapped fields;
 * recipients and media are read-only here, with no setters.
 */
package dk.velberel.bnet.feed.model;

import java.util.Date;
import java.util.List;

public interface IFeedItem
{
    Date getPublishDate ( );

    String getTeaser ( );

    String getContent ( );

    boolean getHasMore ( );

    String getTitle ( );

    FeedItemType getFeedType ( );

    List<MediaItem> getMediaItems ( );

    List<Recipients> getRecipients ( );

    void setPublishDate ( Date publishDate );

    void setTeaser ( String teaser );

    void setContent ( String content );

    void setHasMore ( boolean hasMore );

    void setTitle ( String title );

    void setFeedItemType ( FeedItemType feedItemType );
}
