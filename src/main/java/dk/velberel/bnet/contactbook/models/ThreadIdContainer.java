/*
 * Holds a single "ThreadCommentId" string read from JSON into a public field.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThreadIdContainer {
    @SerializedName("ThreadCommentId")
    @Expose
    public String ThreadCommentId;
}
