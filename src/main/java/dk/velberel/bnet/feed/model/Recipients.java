/*
 * Recipient of a published object, Gson-mapped from the named keys, with its recipient type kept
 * as a raw string.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Recipients implements Serializable {
    @SerializedName("RecipientId")
    public int recipientId;

    @SerializedName("PublishedObjectId")
    public int publishedObjectId;

    @SerializedName("RecipientType")
    public String recipientType;
}
