/*
 * Outgoing form of a playdate invitation that refers to people by integer id only.
 * getCreateFromInvitation flattens a full PlaydateInvitation into this shape.
 */
package dk.velberel.bnet.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaydateInvitationCreate {
    public int HostParentId;
    public int HostChildId;
    public List<Integer> Invitees;
    public String Description;
    public Date DateFrom;
    public Date DateTo;
    /**
     * The defaults describe a new, uncancelled invitation with id 0.
     */
    public boolean Canceled = false;
    public int Id = 0;

    /**
     * Copies the fields, reducing both hosts and each invitee to their Id; for example, invitees
     * with ids 4 and 9 become [4, 9]. A null host or invitee list throws NullPointerException.
     */
    public static PlaydateInvitationCreate getCreateFromInvitation(PlaydateInvitation pic){
        PlaydateInvitationCreate pi = new PlaydateInvitationCreate();
                pi.HostParentId = pic.HostParentId.Id;
                pi.HostChildId = pic.HostChildId.Id;
                ArrayList<Integer> ints = new ArrayList<>();
                for(PlaydatePerson pp : pic.Invitees){
                    ints.add(pp.Id);
                }
                pi.Invitees = ints;
                pi.Description = pic.Description;
                pi.DateFrom = pic.DateFrom;
                pi.DateTo = pic.DateTo;
                pi.Canceled = pic.Canceled;
                pi.Id = pic.Id;
        return pi;
    }
}
