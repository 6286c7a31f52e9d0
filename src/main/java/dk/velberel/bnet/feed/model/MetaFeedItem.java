/*
 * Feed entry grouping children with calendar items holding dated event lists.
 */
package dk.velberel.bnet.feed.model;

import dk.velberel.bnet.models.profile.Child;

import java.util.List;

public class MetaFeedItem extends FeedItem {
    public List<Child> children;
    public List<CalendarItem> calendarItems;
}
