/*
 * Media entry extending the base attachment fields with image and thumbnail URLs, upload date,
 * size, description and media type, all mapped from JSON keys. Two private flags, selected and
 * isLocal, start false and are read and changed through their accessors, alongside plain getters
 * and setters for the other fields.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MediaItem extends BaseAttachment implements Serializable
{

    public void setLocal ( boolean local )
    {
        isLocal = local;
    }

    public enum MediaType {
        Image,
        Video,
        Audio,
        PhotoSound,
        Unknown
    }

    public enum Size {
        THUMBNAIL,
        FULL
    }

    private boolean selected = false;
    private boolean isLocal  = false;

    @SerializedName("ImageUrl")
    public String imageUrl;

    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;

    @SerializedName("UploadDate")
    public Date   uploadDate;

    @SerializedName("FileSize")
    public long   fileSize;

    @SerializedName("Description")
    public String description;

    /**
     * Gson fills this from the Type key by enum constant name; a name that matches no constant
     * gives null.
     */
    @SerializedName("Type")
    public MediaType type;

    public String getDescription ( )
    {
        return description;
    }

    /**
     * Falls back to a random UUID plus ".jpg" when FileName is null; the fallback is not stored,
     * so each call returns a different name.
     */
    public String getFileName ( )
    {
        return FileName == null ? UUID.randomUUID()
            .toString() + ".jpg" : FileName;
    }

    public long getFileSize ( )
    {
        return fileSize;
    }

    public String getImageUrl ( )
    {
        return imageUrl;
    }

    public String getThumbnailUrl ( )
    {
        return thumbnailUrl;
    }

    public String getTitle ( )
    {
        return Title;
    }

    /**
     * Prefixes Title with the upload date formatted as dd-MM-yyyy and an underscore, using today's
     * date when none is set. Example: title "Trip" gives the formatted date, an underscore, then
     * "Trip"; a null Title appears as the text null.
     */
    public String getTitleWithPrefix ( )
    {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

        if(getUploadDate() != null)
            return format.format(getUploadDate()) + "_" + Title;
        else
            return format.format(new Date()) + "_" + Title;
    }

    public MediaType getType ( )
    {
        return type;
    }

    public Date getUploadDate ( )
    {
        return uploadDate;
    }

    public boolean isLocal ( )
    {
        return isLocal;
    }

    public boolean isSelected ( )
    {
        return selected;
    }

    public void setDescription ( String description )
    {
        this.description = description;
    }

    public void setFileName ( String fileName )
    {
        FileName = fileName;
    }

    public void setFileSize ( long fileSize )
    {
        this.fileSize = fileSize;
    }

    public void setImageUrl ( String imageUrl )
    {
        this.imageUrl = imageUrl;
    }

    public void setSelected ( boolean selected )
    {
        this.selected = selected;
    }

    public void setThumbnailUrl ( String thumbnailUrl )
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle ( String title )
    {
        Title = title;
    }

    public void setType ( MediaType type )
    {
        this.type = type;
    }

    public void setUploadDate ( Date uploadDate )
    {
        this.uploadDate = uploadDate;
    }
}
