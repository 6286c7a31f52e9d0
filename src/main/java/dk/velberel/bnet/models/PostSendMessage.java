/*
 * Outgoing message: subject, recipient email, body and an attachment array.
 */
package dk.velberel.bnet.models;

public class PostSendMessage {
    public String subject;
    public String toEmail;
    public String body;
    public PostSendAttachments[] attachments;
}
