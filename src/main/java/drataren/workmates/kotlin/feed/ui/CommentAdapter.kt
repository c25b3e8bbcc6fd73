/*
 * Builds the row holders for a paged comment list: each row is inflated from the comment item
 * layout and given the caller's item and image callbacks, plus a callback that starts a
 * translation-removal action for the adapter's channel.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.feed.action.RemoveCommentTranslationAction
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.ui.holder.CommentViewHolder

class CommentAdapter(
    private val itemAction: IAction2<CommentUIModel?, Boolean?>,
    private val viewImageAction: IAction1<CommentUIModel?>,
    private val isFromGroup: Boolean,
    private val channelId: String?
) : PagingDetectAdapter<CommentUIModel, CommentViewHolder>() {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_comment_item, parent, false)
        val holder = CommentViewHolder(view, isFromGroup, itemAction)
        // Removes the translation of a comment once its post is known
        holder.setRemoveTranslateAction(object : IAction1<CommentUIModel?> {
            override fun call(t: CommentUIModel?) {
                // If the model or its comment is null, the call returns without doing anything.
                t?.let { model ->
                    model.comment?.let { comment ->
                        comment.postId?.let { postId ->
                            RemoveCommentTranslationAction(channelId, postId, comment).start()
                        }
                    }
                }
            }
        })
        // Image taps go straight to the caller's callback.
        holder.setMediaAction(viewImageAction)
        return holder
    }
}
