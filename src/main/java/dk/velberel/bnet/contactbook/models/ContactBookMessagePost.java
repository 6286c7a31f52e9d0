/*
 * Models one post in a contact-book thread. It holds the JSON fields (publisher, publish date,
 * message, attachments) together with view-side state that the server never sends: a formatted
 * date string, a last-message flag, a lazily created bitmap list and a Translated object. The JSON
 * fields come from Gson or the constructors, and the view-side fields are set afterwards through
 * their setters or public fields. ContactBookModel keeps a list of these posts.
 */
package dk.velberel.bnet.contactbook.models;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.translation.Translated;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactBookMessagePost {
    @SerializedName("PublishedById")
    @Expose
    private Integer publishedById;
    @SerializedName("PublisherName")
    @Expose
    private String publisherName;
    @SerializedName("PublisherPortrait")
    @Expose
    private String publisherPortrait;
    @SerializedName("PublisherIsEmployee")
    @Expose
    private Boolean publisherIsEmployee;
    @SerializedName("PublishDate")
    @Expose
    private Date publishDateTime;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("Attachments")
    @Expose
    private List<ContactBookMessageAttachment> contactBookMessageAttachment = null;

    /**
     * Has no JSON annotation and is set only through setPublishDateString; the getter returns null
     * until then.
     */
    private String publishDateString;

    //UI support stuff
    public boolean isLastMessage = false;
    /**
     * Created on first access by getCustomBitmapList rather than at construction.
     */
    private List<Bitmap> customBitmapList;

    /**
     * Public and assigned by neither constructor, so it stays null until a caller sets it.
     */
    public Translated translated;

    public ContactBookMessagePost() {}

    public List<ContactBookMessageAttachment> getAttachments() {
        return contactBookMessageAttachment;
    }

    /**
     * On the first call, or after setCustomBitmapList(null), it stores a new empty ArrayList and
     * returns it. Bitmaps that a caller adds to the returned list therefore stay on this post.
     */
    public List<Bitmap> getCustomBitmapList(){
        if(customBitmapList == null)
            customBitmapList = new ArrayList<>();

        return customBitmapList;
    }

    public String getMessage() {
        return message;
    }

    public String getPublishDateString() {
        return publishDateString;
    }

    public Date getPublishDateTime() {
        return publishDateTime;
    }

    public Integer getPublishedById() {
        return publishedById;
    }

    public Boolean getPublisherIsEmployee() {
        return publisherIsEmployee;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getPublisherPortrait() {
        return publisherPortrait;
    }

    public void setAttachments(List<ContactBookMessageAttachment> contactBookMessageAttachmen) {
        this.contactBookMessageAttachment = contactBookMessageAttachmen;
    }

    public void setCustomBitmapList(List<Bitmap> customBitmapList){
        this.customBitmapList = customBitmapList;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPublishDateString(String publishDateString) {
        this.publishDateString = publishDateString;
    }

    public void setPublishDateTime(Date publishDateTime) {
        this.publishDateTime = publishDateTime;
    }

    public void setPublishedById(Integer publishedById) {
        this.publishedById = publishedById;
    }

    public void setPublisherIsEmployee(Boolean publisherIsEmployee) {
        this.publisherIsEmployee = publisherIsEmployee;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setPublisherPortrait(String publisherPortrait) {
        this.publisherPortrait = publisherPortrait;
    }

    /**
     * The parameter order puts publisherIsEmployee before publisherPortrait. This constructor
     * leaves publishDateTime, publishDateString and translated null and isLastMessage false.
     */
    public ContactBookMessagePost(Integer publishedById, String publisherName, Boolean publisherIsEmployee, String publisherPortrait, String message, List<ContactBookMessageAttachment> contactBookMessageAttachment) {
        this.publishedById = publishedById;
        this.publisherName = publisherName;
        this.publisherIsEmployee = publisherIsEmployee;
        this.publisherPortrait = publisherPortrait;
        this.message = message;
        this.contactBookMessageAttachment = contactBookMessageAttachment;
    }
}
