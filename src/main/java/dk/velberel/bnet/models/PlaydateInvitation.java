/*
 * Playdate invitation that is both a feed item and a ListItem. It spans DateFrom to DateTo and
 * carries the host, the invitees, a cancelled flag and the answers received.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PlaydateInvitation extends FeedItem implements ListItem, Serializable {
    {
        feedType = FeedItemType.PlaydateInvitation;
    }
    public int Id;
    /**
     * Although the name says Id, this holds a whole PlaydatePerson; PlaydateInvitationCreate sends
     * only its Id.
     */
    public PlaydatePerson HostParentId;
    public PlaydatePerson HostChildId;
    public List<PlaydatePerson> Invitees;
    public String Description;
    public Date DateFrom;
    public Date DateTo;
    public boolean Canceled;
    public List<PlaydateAnswer> Answers;
    public int relavantFor;

    /**
     * Orders by DateFrom, earliest first. A non-PlaydateInvitation argument throws
     * ClassCastException, and a null DateFrom throws NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        PlaydateInvitation pi = (PlaydateInvitation) another;
        if(this.getFrom().before(pi.getFrom())){
            return -1;
        }else if(this.getFrom().after(pi.getFrom())){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public Date getFrom() {
        return DateFrom;
    }

    @Override
    public Date getUntil() {
        return DateTo;
    }

    @Override
    public type getType() {
        return type.PLAYDATE;
    }
}
