package dk.velberel.bnet.childreport;

import dk.velberel.bnet.feed.model.BaseAttachment;

import java.io.Serializable;

/**
 * A report on a child that the parent can download (FileAttachmentDownloadManager),
 * fetched from users/{id}/childreport and addressed by its Id.
 */
public class ChildReport extends BaseAttachment implements Serializable {
}
