/*
 * Describes one file attached to a contact-book post, read from JSON through @SerializedName keys.
 * One more field, filePath, has no JSON annotation and is set only by the full constructor.
 * ContactBookMessagePost keeps a list of these objects.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactBookMessageAttachment {
    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("FileObjectId")
    @Expose
    private int fileObjectId;
    @SerializedName("FileName")
    @Expose
    private String fileName;
    @SerializedName("FileExtension")
    @Expose
    private String fileExtension;
    @SerializedName("SortOrder")
    @Expose
    private int sortOrder;

    private String filePath;

    public ContactBookMessageAttachment() {}

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileObjectId() {
        return fileObjectId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileObjectId(int fileObjectId) {
        this.fileObjectId = fileObjectId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ContactBookMessageAttachment(String id, int fileObjectId, String fileName, String fileExtension, int sortOrder, String filePath) {
        this.id = id;
        this.fileObjectId = fileObjectId;
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.sortOrder = sortOrder;
        this.filePath = filePath;
    }
}
