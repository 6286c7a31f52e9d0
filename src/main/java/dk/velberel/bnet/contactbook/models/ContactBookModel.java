/*
 * Holds one child's contact-book thread as read from JSON: the child's id and name, the list of
 * posts, and the list of views of the latest comment. It also keeps a ViewersOfLatestMessageString
 * that the server never sends and that callers set and read. clearViewsOfLatestComment empties the
 * views list in place.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactBookModel {
    @SerializedName("ChildObjectId")
    @Expose
    public int childObjectId;

    @SerializedName("ChildName")
    @Expose
    private String childName;

    @SerializedName("Posts")
    @Expose
    private List<ContactBookMessagePost> contactBookMessagePosts = null;

    //om hvem der har læst den seneste post

    @SerializedName("ViewsOfLatestComment")
    @Expose
    private List<ViewsOfLatestComment> viewsOfLatestComment = null;

    public ContactBookModel() {}

    public String getChildName() {
        return childName;
    }

    public int getChildObjectId() {
        return childObjectId;
    }

    public List<ContactBookMessagePost> getContactBookMessagePosts() {
        return contactBookMessagePosts;
    }

    //UI stuff
    private String ViewersOfLatestMessageString;

    /**
     * Returns null until setViewersOfLatestMessageString is called; neither constructor sets it.
     */
    public String getViewersOfLatestMessageString() {
        return ViewersOfLatestMessageString;
    }

    public List<ViewsOfLatestComment> getViewsOfLatestComment() {
        return viewsOfLatestComment;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setChildObjectId(int childObjectId) {
        this.childObjectId = childObjectId;
    }

    public void setContactBookMessagePosts(List<ContactBookMessagePost> contactBookMessagePosts) {
        this.contactBookMessagePosts = contactBookMessagePosts;
    }

    public void setViewersOfLatestMessageString(String viewersOfLatestMessageString) {
        this.ViewersOfLatestMessageString = viewersOfLatestMessageString;
    }

    public void setViewsOfLatestComment(List<ViewsOfLatestComment> viewsOfLatestComment) {
        this.viewsOfLatestComment = viewsOfLatestComment;
    }

    /**
     * Sets the four JSON-backed fields, storing the lists by reference, and leaves
     * ViewersOfLatestMessageString null.
     */
    public ContactBookModel(int childObjectId, String childName, List<ContactBookMessagePost> contactBookMessagePost, List<ViewsOfLatestComment> viewsOfLatestComment) {
        this.childObjectId = childObjectId;
        this.childName = childName;
        this.contactBookMessagePosts = contactBookMessagePost;
        this.viewsOfLatestComment = viewsOfLatestComment;
    }

    /**
     * Clears the existing list object, so any reference a caller got from getViewsOfLatestComment
     * is emptied as well. When the list is null the call does nothing and the field stays null.
     */
    public void clearViewsOfLatestComment(){
        if(viewsOfLatestComment != null){
            viewsOfLatestComment.clear();
        }
    }
}
