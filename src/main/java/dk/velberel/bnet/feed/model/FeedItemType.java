/*
 * Kinds of feed entry; the factory parses only seven of these from JSON.
 */
package dk.velberel.bnet.feed.model;

public enum FeedItemType
{
    Activity,
    News,
    MediaAlbum,
    MealPlan,
    Diary,
    Meta,
    Conference,
    Overview,
    CheckIn,
    Sticky,
    Notification,
    PlaydateInvitation,
    Survey,
}
