/*
 * Turns one JSON feed element into the matching FeedItem subclass. The Type string is first mapped
 * to a FeedItemType, and a switch on that value picks the class Gson deserializes the whole
 * element into.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dk.velberel.bnet.feed.OverviewSubTypeAdapter;

public class FeedItemFactory
{
    /**
     * Builds a fresh Gson on each call; it parses dates in the pattern yyyy-MM-dd'T'HH:mm:ss, read
     * in the default time zone, and uses OverviewSubTypeAdapter for OverviewSubType values. Throws
     * if the element is not a JSON object or has no Type key.
     */
    public static IFeedItem getFeedItem ( JsonElement jsonElement )
    {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        Gson gson;
        final GsonBuilder builder = new GsonBuilder();

        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        builder.registerTypeAdapter(OverviewSubType.class, new OverviewSubTypeAdapter());

        gson = builder.create();

        switch(getFeedItemType(jsonObject.get("Type").getAsString()))
        {

            case News:
                return gson.fromJson(jsonElement, NewsFeedItem.class);

            case Activity:
                return gson.fromJson(jsonElement, ActivityFeedItem.class);

            case MediaAlbum:
                return gson.fromJson(jsonElement, MediaAlbumFeedItem.class);

            case MealPlan:
                return gson.fromJson(jsonElement, MealPlanFeedItem.class);

            case Conference:
                return gson.fromJson(jsonElement, ConferenceFeedItem.class);

            case Diary:
                return gson.fromJson(jsonElement, DiaryFeedItem.class);

            case Overview:
                return gson.fromJson(jsonElement, OverviewFeedItem.class);

            default:
                return null;
        }
    }

    /**
     * Maps the raw Type string by exact, case-sensitive match to one of seven enum values; any
     * other string, such as "CheckIn", returns null. A null argument throws when the switch runs.
     */
    public static FeedItemType getFeedItemType ( String rawFeedItemType )
    {

        switch(rawFeedItemType)
        {
            case "News":
                return FeedItemType.News;
            case "Activity":
                return FeedItemType.Activity;
            case "MealPlan":
                return FeedItemType.MealPlan;
            case "Conference":
                return FeedItemType.Conference;
            case "Diary":
                return FeedItemType.Diary;
            case "MediaAlbum":
                return FeedItemType.MediaAlbum;
            case "Overview":
                return FeedItemType.Overview;
            default:
                return null;
        }
    }
}
