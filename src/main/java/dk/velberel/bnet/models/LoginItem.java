/*
 * Serializable pair of a username and its picture link; the setters can update either value after
 * construction.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

public class LoginItem implements Serializable {
    private String username;
    private String pictureLink;

    public LoginItem(String username, String pictureLink) {
        this.username = username;
        this.pictureLink = pictureLink;
    }

    public String getPictureLink() {
        return pictureLink;
    }

    public String getUsername() {
        return username;
    }

    public void setPictureLink(String pictureLink) {
        this.pictureLink = pictureLink;
    }

    public void setUsername(String username) {
        this.username = username;
    }


}
