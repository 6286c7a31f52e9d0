/*
 * Holds a file's raw bytes with the name and file type handed to the multipart section base class;
 * the array is stored and returned as given.
 */
package dk.velberel.bnet.area.genericform.models;

import org.jetbrains.annotations.NotNull;

public class MultiPartFile extends MultipartSection {

    private byte[] fileData;

    public MultiPartFile(@NotNull String name, byte[] fileData, @NotNull String fileType) {
        super(name, "", fileType);
        this.fileData = fileData;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
