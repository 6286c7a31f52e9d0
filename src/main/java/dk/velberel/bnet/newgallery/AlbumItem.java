/*
 * Serializable pair of an album's display name and its image url.
 */
package dk.velberel.bnet.newgallery;

import java.io.Serializable;

public class AlbumItem implements Serializable {

    public String name;
    public String url;

    public AlbumItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
