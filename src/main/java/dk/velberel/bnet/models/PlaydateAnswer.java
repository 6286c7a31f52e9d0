/*
 * One invitee's reply to a playdate: the reply id, the invitee and parent ids, attending or not,
 * and a comment.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

public class PlaydateAnswer implements Serializable {
    public enum AnswerType{
        NotAttending,
        Attending
    }
    public int Id;
    public int InviteeId;
    public int InviteeParentId;
    public AnswerType Answer;
    public String Comment;


}
