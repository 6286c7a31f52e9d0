/*
 * Plain record of a file name, id, photo description and numeric media type.
 */
package dk.velberel.bnet.feed.model;

public class NewMediaItem {
    public String FileName;
    public int Id;
    public String PhotoDescription;
    public int MediaType;
}
