/*
 * Orders contact-book message posts by publish date-time, earliest first. The shared instance has
 * no state, so it can serve every sort, and a post with no date compares equal to any other post.
 */
package app.contactbook.comparators;

import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;

import java.util.Comparator;

public final class PublishDateComparator implements Comparator {
    public static final PublishDateComparator INSTANCE = new PublishDateComparator();

    @Override
    public final int compare(Object first, Object second) {
        ContactBookMessagePost post1 = (ContactBookMessagePost) first;
        ContactBookMessagePost post2 = (ContactBookMessagePost) second;
        // Both dates must be non-null for compareTo to run. Otherwise the result is 0, so a stable
        // sort such as List.sort keeps that pair in its input order.
        return post1.getPublishDateTime() != null && post2.getPublishDateTime() != null ? post1.getPublishDateTime().compareTo(post2.getPublishDateTime()) : 0;
    }
}
