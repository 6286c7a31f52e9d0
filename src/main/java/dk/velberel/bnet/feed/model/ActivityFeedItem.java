/*
 * Gson-mapped model of an activity entry in the feed, adding attachments, start and end times,
 * reply settings, participant limits and a response deadline to the shared FeedItem fields.
 * Annotated fields take their JSON keys from @SerializedName, and the unannotated ones are matched
 * by their field names as written.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ActivityFeedItem extends FeedItem implements Serializable, IAttachmentFeedItem
{
    @SerializedName("Attachments")
    public FeedAttachment[] attachments;

    @SerializedName("AnswerRequired")
    public boolean answerRequired;

    @SerializedName("EndTime")
    public Date endTime;

    @SerializedName("StartTime")
    public Date startTime;

    @SerializedName("EnableComments")
    public boolean enableComments;

    public int ActivityId;

    /**
     * Starts as an empty array, which stays when the JSON has no Replies key, so readers get zero
     * elements rather than null in that case.
     */
    @SerializedName("Replies")
    public Replies[] Replies = new Replies[0];

    @SerializedName("MaxParticipantCount")
    public int maxParticipantCount;

    @SerializedName("ParticipantSpotsLeft")
    public int participantSpotsLeft;

    @SerializedName("ResponseDeadline")
    public Date responseDeadline;

    public int[] EligibleParticipantIds;
    public boolean EnableParticipantCount;

    /**
     * Returns the array Gson filled in, which is null when the JSON carried no Attachments key.
     */
    @Override
    public FeedAttachment[] getAttachments ( )
    {
        return attachments;
    }

    public Date getEndTime ( )
    {
        return endTime;
    }

    public Date getStartTime ( )
    {
        return startTime;
    }

    public boolean isAnswerRequired ( )
    {
        return answerRequired;
    }

    public boolean isEnableComments ( )
    {
        return enableComments;
    }

    public void setAnswerRequired ( boolean answerRequired )
    {
        this.answerRequired = answerRequired;
    }

    public void setEnableComments ( boolean enableComments )
    {
        this.enableComments = enableComments;
    }

    public void setEndTime ( Date endTime )
    {
        this.endTime = endTime;
    }

    public void setStartTime ( Date startTime )
    {
        this.startTime = startTime;
    }
}
