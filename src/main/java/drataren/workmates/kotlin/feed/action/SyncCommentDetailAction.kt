/*
 * Fetches one comment by id and stores it in FeedState. When the response embeds the comment it
 * replies to, that comment is split out and stored as a separate entry.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncCommentDetailAction(
    private val feedId: String,
    private val commentId: String,
    private val repliedId: String?
) : AsyncAction<FeedState, CommentItem>() {

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    override fun executeAsync(): Observable<CommentItem> {
        // A non-null repliedId selects the admin-comment form of the detail URL.
        val isAdminComment = repliedId != null
        return NetworkHelper.obsGet(UrlHelper.commentDetailUrl(feedId, commentId, isAdminComment), CommentItem::class.java)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: CommentItem?): FeedState? {
        updated ?: return state

        val refComment = updated.repliedComment
        val nextState = state?.updateComment(null, feedId, updated)

        // With no embedded comment, only the fetched comment is stored.
        refComment ?: return nextState

        // Detaches the embedded comment and keeps only its id in refCommentId, then stores the
        // referenced comment on its own.
        updated.repliedComment = null
        updated.refCommentId = refComment.id
        return nextState?.updateComment(null, feedId, refComment)
    }
}
