/*
 * Adds a local file path and a download-complete flag to an attachment. The constructor copies id,
 * name and size from the given Attachment.
 */
package drataren.workmates.social.models;

public class AttachmentInfo extends Attachment {
	public String filePath;
	public boolean isDownLoadCompleted;

	public AttachmentInfo(Attachment att, String filePath) {
		this.filePath = filePath;
		this.sizeInBytes = att.sizeInBytes;
		this.name = att.name;
		this.id = att.getId();
	}
}
