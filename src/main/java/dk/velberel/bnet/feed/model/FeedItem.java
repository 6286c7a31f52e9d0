/*
 * Common base for feed entries: Gson fills the annotated fields from the JSON keys named on them,
 * and the getters and setters implement IFeedItem over those fields. Subclasses add their own
 * fields, and some override the type getter. Public fields without annotations, such as
 * additionalContent, preferedUserId and translated, are matched by their own names if they appear
 * in the JSON, and other code can set them directly.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.translation.Translated;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FeedItem implements IFeedItem, Serializable
{

    /**
     * Deserialized from the Type key; FeedItemFactory reads the same key as a raw string to pick
     * which subclass to build.
     */
    @SerializedName("Type")
    public FeedItemType feedType;

    @SerializedName("Title")
    public String title;

    @SerializedName("PublishDate")
    public Date publishDate;

    @SerializedName("Teaser")
    public String teaser;

    @SerializedName("Media")
    public List<MediaItem> mediaItems;

    @SerializedName("RecipientUserIds")
    public int[] recipientUserIds;

    @SerializedName("Recipients")
    public List<Recipients> recipients;

    @SerializedName("HasMore")
    public boolean hasMore;

    @SerializedName("Content")
    public String content;

    public String additionalContent;

    public int preferedUserId = 0;

    public Translated translated;

    @Override
    public FeedItemType getFeedType ( )
    {
        return feedType;
    }

    @Override
    public boolean getHasMore ( )
    {
        return hasMore;
    }

    @Override
    public List<MediaItem> getMediaItems ( )
    {
        return mediaItems;
    }

    @Override
    public Date getPublishDate ( )
    {
        return publishDate;
    }

    @Override
    public String getTeaser ( )
    {
        return teaser;
    }

    @Override
    public String getTitle ( )
    {
        return title;
    }

    @Override
    public List<Recipients> getRecipients ( )
    {
        return recipients;
    }

    @Override
    public void setContent ( String content )
    {
        this.content = content;
    }

    /**
     * Falls back to the teaser when content is null, and to an empty string when both are null, so
     * the result is never null. Example: content null and teaser "Hi" gives "Hi".
     */
    @Override
    public String getContent ( )
    {
        return content == null ? (teaser == null ? "" : teaser) : content;
    }

    @Override
    public void setFeedItemType ( FeedItemType feedType )
    {
        this.feedType = feedType;
    }

    @Override
    public void setHasMore ( boolean hasMore )
    {
        this.hasMore = hasMore;
    }

    @Override
    public void setPublishDate ( Date publishDate )
    {
        this.publishDate = publishDate;
    }

    @Override
    public void setTeaser ( String teaser )
    {
        this.teaser = teaser;
    }

    @Override
    public void setTitle ( String title )
    {
        this.title = title;
    }
}
