/*
 * Orders views of the latest comment by time of view, earliest first, through one stateless shared
 * instance; a view with no time compares equal to anything.
 */
package app.contactbook.comparators;

import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;

import java.util.Comparator;

public final class ViewTimeComparator implements Comparator {
    public static final ViewTimeComparator INSTANCE = new ViewTimeComparator();

    @Override
    public final int compare(Object first, Object second) {
        ViewsOfLatestComment view1 = (ViewsOfLatestComment) first;
        ViewsOfLatestComment view2 = (ViewsOfLatestComment) second;
        // If either time is null the result is 0 and the pair is treated as equal. Items of any
        // other type fail the casts above with ClassCastException.
        return view1.getTimeOfView() != null && view2.getTimeOfView() != null ? view1.getTimeOfView().compareTo(view2.getTimeOfView()) : 0;
    }
}
