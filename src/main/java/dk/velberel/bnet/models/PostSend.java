/*
 * Send request that wraps one message, with an operation code defaulting to 1.
 */
package dk.velberel.bnet.models;

public class PostSend {
    public int operation = 1;
    public PostSendMessage message;
}
