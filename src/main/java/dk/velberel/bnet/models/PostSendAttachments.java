/*
 * Outgoing attachment: a file name plus the file content as Base64 text.
 */
package dk.velberel.bnet.models;

public class PostSendAttachments {
    public String fileName;
    public String fileContentBase64;
}
