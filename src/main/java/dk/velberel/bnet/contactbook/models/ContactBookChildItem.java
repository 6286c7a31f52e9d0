/*
 * Maps one child entry of a contact-book child list from JSON, using the @SerializedName keys on
 * its private fields. Instances come either from the no-arg constructor, with fields filled by
 * Gson or the setters, or from the six-argument constructor that sets everything at once.
 * ContactBookChildListModel holds a list of these items.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ContactBookChildItem {
    @SerializedName("ObjectId")
    @Expose
    private Integer objectId;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("PortraitUrl")
    @Expose
    private String portraitUrl;
    @SerializedName("HasUnreadMessage")
    @Expose
    private Boolean hasUnreadMessage;
    @SerializedName("LastMessage")
    @Expose
    private String lastMessage;
    @SerializedName("LastMessageDate")
    @Expose
    private Date lastMessageDate;

    /**
     * Leaves every field null until Gson or the setters fill it.
     */
    public ContactBookChildItem() {}

    public Boolean getHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public String getName() {
        return name;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setHasUnreadMessage(Boolean hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public ContactBookChildItem(Integer objectId, String name, String portraitUrl, Boolean hasUnreadMessage, String lastMessage, Date lastMessageDate) {
        this.objectId = objectId;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.hasUnreadMessage = hasUnreadMessage;
        this.lastMessage = lastMessage;
        this.lastMessageDate = lastMessageDate;
    }
}
