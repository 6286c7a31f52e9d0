/*
 * Attachment type for feed entries, adding nothing to BaseAttachment's fields.
 */
package dk.velberel.bnet.feed.model;

import java.io.Serializable;

public class FeedAttachment extends BaseAttachment implements Serializable
{
}
