/*
 * Wraps deletion of one comment as a no-argument callback; the fragment's channel and feed ids are
 * read only when call runs.
 */
package drataren.workmates.kotlin.feed.ui

import drataren.android.framework.function.IAction0
import drataren.workmates.kotlin.feed.action.DeleteCommentAction
import drataren.workmates.kotlin.feed.model.CommentItem

internal class DeleteCommentTapAction(
    private val fragment: FeedDetailFragment,
    private val comment: CommentItem
) : IAction0 {
    override fun call() {
        DeleteCommentAction(fragment.channelId, fragment.feedId, comment).start()
    }

}
