package drataren.workmates.social.timeline.store.actions;

import drataren.workmates.shared.store.DownloadAttachmentAction;
import drataren.workmates.social.models.Attachment;

/**
 * Adds no behaviour; all download handling comes from DownloadAttachmentAction.
 */
public class PostDownloadAttachmentAction extends DownloadAttachmentAction {
    public PostDownloadAttachmentAction(Attachment attachment) {
        super(attachment);
    }
}
