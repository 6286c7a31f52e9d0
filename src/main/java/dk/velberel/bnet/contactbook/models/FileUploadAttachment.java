/*
 * Packages one file for upload as JSON: its name, extension and raw bytes, plus a thread post id
 * set separately through its setter. There is no no-arg constructor, so each instance is built
 * with the three-argument constructor.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileUploadAttachment {
    @SerializedName("FileName")
    @Expose
    private String fileName;
    @SerializedName("ImageData")
    @Expose
    private byte[] fileData;
    @SerializedName("FileExtension")
    @Expose
    private String fileExtension;
    @SerializedName("ThreadPostId")
    @Expose
    private String threadPostId;

    public byte[] getFileData() {
        return fileData;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getThreadPostId() {
        return threadPostId;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setThreadPostId(String threadPostId) {
        this.threadPostId = threadPostId;
    }

    /**
     * Takes the extension before the data, unlike the field order, so callers must pass the
     * arguments in this order.
     */
    public FileUploadAttachment(String fileName, String fileExtension, byte[] fileData) {
        this.fileName = fileName;
        this.fileData = fileData;
        this.fileExtension = fileExtension;
    }
}
