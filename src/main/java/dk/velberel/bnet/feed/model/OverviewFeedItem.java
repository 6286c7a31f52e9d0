/*
 * Overview entry for one child, exposing its non-null sub-items and the child's display name from
 * the profile.
 */
package dk.velberel.bnet.feed.model;

import dk.velberel.bnet.models.profile.Profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OverviewFeedItem extends FeedItem implements Serializable {

    private OverviewSubType[] Items;
    public int ChildId;
    public String ChildFirstName;
    private ArrayList<OverviewSubType> list;

    /**
     * Caches the non-null items on the first call, so later setItems calls do not change the
     * result; a null array throws at that first call.
     */
    public List<OverviewSubType> getItems() {
        if (list == null) {
            list = new ArrayList<>();
            for(OverviewSubType item : Items) {
                if(item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public void setItems(OverviewSubType[] items) {
        this.Items = items;
    }

    /**
     * Returns an empty string when the profile has no child with ChildId.
     */
    public String getDisplayName(){
        if(Profile.getInstance().getChildById(ChildId) != null) {
            return Profile.getInstance().getChildById(ChildId).getDisplayName();
        }
        return "";
    }
}
