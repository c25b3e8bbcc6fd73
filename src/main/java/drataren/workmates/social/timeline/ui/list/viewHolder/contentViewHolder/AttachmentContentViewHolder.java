/*
 * Adds an attachment list below the poll content. init creates an AttachmentsListView and appends
 * it after the parent's views. Each onBindData binds the parent first, then passes the item's
 * attachments, creation time and search text to the list, together with the expand flag.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.ui.widget.AttachmentsListView;

public class AttachmentContentViewHolder<T extends TextSocialItem> extends PollContentViewHolder<T> {

    private AttachmentsListView _attachmentView;
    /**
     * Set only by setExpandAttachmentList and never reset, so once set it applies to every later
     * bind of this holder.
     */
    private boolean _isExpandAttachment;

    public AttachmentContentViewHolder(ViewGroup parentView) {
        this(parentView, false);
    }

    public AttachmentContentViewHolder(ViewGroup parentView, boolean ignoreShowingContentMode) {
        super(parentView, ignoreShowingContentMode);
    }

    @Override
    public void init(ViewGroup parentView) {
        super.init(parentView);
        _attachmentView = new AttachmentsListView(parentView.getContext());
        parentView.addView(_attachmentView);
    }

    /**
     * Only binds made after this call see the expanded mode; a list already bound is not
     * refreshed.
     */
    public void setExpandAttachmentList() {
        _isExpandAttachment = true;
    }

    @Override
    public void onBindData(SocialItemUIModel<T> data) {
        super.onBindData(data);
        TextSocialItem socialItem = data.socialItem;
        // A null item skips the bind, so the list keeps whatever was bound before.
        if (socialItem != null) {
            _attachmentView.bindData(socialItem.attachments, _isExpandAttachment, socialItem.createdOn, data.search);
        }
    }

}
