/*
 * Records one user's view of the latest comment in a thread: who viewed it, whether that user is
 * an employee, their portrait URL, when they viewed it and the post id. It is filled from JSON
 * through @SerializedName keys, or all at once through the six-argument constructor.
 * ContactBookModel keeps a list of these records.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ViewsOfLatestComment {

    @SerializedName("UserObjectId")
    @Expose
    private int userObjectId;
    @SerializedName("UserName")
    @Expose
    private String userName;
    @SerializedName("UserIsEmployee")
    @Expose
    private Boolean userIsEmployee;
    @SerializedName("UserPortraitUrl")
    @Expose
    public String userPortraitUrl;
    @SerializedName("TimeOfView")
    @Expose
    private Date timeOfView;
    @SerializedName("PostId")
    @Expose
    private String postId;

    public ViewsOfLatestComment() {}

    public String getPostId() {
        return postId;
    }

    public Date getTimeOfView() {
        return timeOfView;
    }

    public Boolean getUserIsEmployee() {
        return userIsEmployee;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserObjectId() {
        return userObjectId;
    }

    public String getUserPortraitUrl() {
        return userPortraitUrl;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTimeOfView(Date timeOfView) {
        this.timeOfView = timeOfView;
    }

    public void setUserIsEmployee(Boolean userIsEmployee) {
        this.userIsEmployee = userIsEmployee;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserObjectId(int userObjectId) {
        this.userObjectId = userObjectId;
    }

    public void setUserPortraitUrl(String userPortraitUrl) {
        this.userPortraitUrl = userPortraitUrl;
    }

    /**
     * Sets all six fields, including the public userPortraitUrl.
     */
    public ViewsOfLatestComment(int userObjectId, String userName, Boolean userIsEmployee, String userPortraitUrl, Date timeOfView, String postId) {
        this.userObjectId = userObjectId;
        this.userName = userName;
        this.userIsEmployee = userIsEmployee;
        this.userPortraitUrl = userPortraitUrl;
        this.timeOfView = timeOfView;
        this.postId = postId;
    }

}
