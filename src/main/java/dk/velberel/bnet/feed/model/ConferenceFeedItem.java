/*
 * Gson-mapped conference entry holding attachments and an array of time slots, with helpers that
 * scan those slots.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConferenceFeedItem extends FeedItem implements Serializable, IAttachmentFeedItem
{
    public int Id;
    public boolean EnableComments;
    @SerializedName("Attachments")
    public FeedAttachment[] attachments;
    public Timeslot[] Timeslots;

    @Override
    public FeedAttachment[] getAttachments ( )
    {
        return attachments;
    }

    /**
     * Returns the latest SlotEnd among the slots, or null for an empty array; on equal ends the
     * earlier slot is kept. Example: ends of 10:00, 11:30 and 11:00 give 11:30.
     */
    public Date getLastTimeslot()
    {
        Timeslot last = null;

        for(Timeslot timeslot : Timeslots)
        {
            if(last == null || last.SlotEnd.before(timeslot.SlotEnd))
                last = timeslot;
        }

        return last != null ? last.SlotEnd : null;
    }

    /**
     * Keeps, in array order, each occupied slot whose ChildId matches a child in the profile
     * singleton's list; a duplicate child id in that list adds the slot twice.
     */
    public List<Timeslot> getMyTimeSlots()
    {
        List<Timeslot> myTimeSlots = new ArrayList<>();
        for(Timeslot timeslot : Timeslots)
        {
            if(timeslot.Occupied)
            {
                for(Child child : Profile.getInstance().getChildList())
                {
                    if(child.id == timeslot.ChildId)
                    {
                        myTimeSlots.add(timeslot);
                    }
                }
            }
        }
        return myTimeSlots;
    }
}
