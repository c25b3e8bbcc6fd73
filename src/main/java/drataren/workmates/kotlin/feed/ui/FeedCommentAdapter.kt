/*
 * Paging adapter for a feed's comment list, in which a parent comment, when present, gets its own
 * view type. Every holder is inflated from the same layout and wired with like and
 * translation-removal callbacks that start actions using the adapter's feed id (and channel id for
 * translation), plus the item, media and reply callbacks passed in. A holder is told it shows a
 * reply only when its view type is 0 and repliedId is set.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.action.LikeCommentAction
import drataren.workmates.kotlin.feed.action.RemoveCommentTranslationAction
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.ui.holder.FeedCommentViewHolder

internal class FeedCommentAdapter(
    private val channelId: String?,
    private val feedId: String?,
    private val repliedId: String?,
    itemClicked: IAction1<in CommentUIModel?>?,
    mediaAct: IAction1<in CommentUIModel?>?,
    repAct: IAction1<in CommentUIModel?>?
) :
    PagingDetectAdapter<CommentUIModel, PagingViewHolder<CommentUIModel>>() {
    private val itemClicked: IAction1<CommentUIModel?>?
    private val mediaAct: IAction1<CommentUIModel?>?
    private val repAct: IAction1<CommentUIModel?>?
    override val firstItem: CommentUIModel? get() {
        val item = super.firstItem
        return if (item?.isParent == true) getItem(1) else item
    }

    // Parent comments use view type 1
    override fun getViewType(position: Int): Int {
        val item = getItem(position)
        return if (item?.isParent == true) 1 else super.getViewType(
            position
        )
    }

    override fun onCreateHolder(
        parent: ViewGroup,
        viewType: Int
    ): PagingViewHolder<CommentUIModel> {
        val view = LayoutInflater.from(
            parent.context
        ).inflate(R.layout.view_feed_comment_item, parent, false)
        // Example: view type 0 with repliedId set gives true; a parent at type 1, or any type with
        // a null repliedId, gives false.
        val holder = FeedCommentViewHolder(view, viewType == 0 && repliedId != null, itemClicked)
        holder.setRemoveTranslateAction(IAction1 { model: CommentUIModel? ->
            if (feedId != null && model != null && model.comment != null) RemoveCommentTranslationAction(
                channelId, feedId, model.comment!!
            ).start()
        } as IAction1<in CommentUIModel?>)
        holder.setLikeAction(IAction1 { model: CommentUIModel? ->
            val id = model?.comment?.id
            // The like needs both feedId and the comment id; without either, the tap is ignored.
            if (feedId != null && id != null) LikeCommentAction(
                feedId, id
            ).start()
        } as IAction1<in CommentUIModel?>)
        holder.setMediaAction(mediaAct)
        holder.setRepliedAction(repAct)
        return holder
    }

    init {
        @Suppress("UNCHECKED_CAST")
        this.itemClicked = itemClicked as IAction1<CommentUIModel?>?
        @Suppress("UNCHECKED_CAST")
        this.mediaAct = mediaAct as IAction1<CommentUIModel?>?
        @Suppress("UNCHECKED_CAST")
        this.repAct = repAct as IAction1<CommentUIModel?>?
    }
}
