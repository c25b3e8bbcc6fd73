/*
 * Creates an AttachmentsListView, adds it to the given parent and fills it from a feed model. When
 * the feed has no attachments, it uses the locally created attachments instead.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.ViewGroup
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.social.ui.widget.AttachmentsListView

class SubAttachmentHolder(parent: ViewGroup, private val hasPadding: Boolean = true) {
    private var attachmentView: AttachmentsListView = AttachmentsListView(parent.context)
    private var isExpand: Boolean = false

    init {
        parent.addView(attachmentView)
        if (!hasPadding) {
            attachmentView.removePadding()
        }
    }

    /**
     * Only read by later bindData calls, so set it before binding.
     */
    fun setExpand(value: Boolean) {
        isExpand = value
    }

    fun bindData(model: FeedUIModel) {
        attachmentView.bindAuthor(model.feed.authorId)

        if (!model.feed.attachments.isNullOrEmpty()) {
            attachmentView.bindData(model.feed.attachments, isExpand, model.feed.createdOn, model.search)
        } else { //offline added
            attachmentView.bindData(model.feed.localCreateInfo?.attachments, isExpand)
        }
    }

}
