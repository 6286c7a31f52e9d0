/*
 * Post attachment whose Id Gson fills from the JSON key AttachmentId.
 */
package dk.velberel.bnet.models;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.BaseAttachment;

import java.io.Serializable;

public class PostAttachment extends BaseAttachment implements Serializable {

    @SerializedName("AttachmentId")
    public int Id;
}
