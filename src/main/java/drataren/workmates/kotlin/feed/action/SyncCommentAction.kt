/*
 * Loads one page of comments for a feed, or replies under a comment when repliedId is set, and
 * merges the page into FeedState through updateComment. The sequence and cancelAfter overrides
 * tell the action framework how this action relates to comment creation and to other comment
 * syncs.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel

class SyncCommentAction(
    val feedId: String?,
    val repliedId: String?,
    private val isNewer: Boolean,
    private val referentId: String?
) : AsyncAction<FeedState, PagingModel<CommentItem>>() {

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    /**
     * Names the action types this sequencing rule covers: comment creation and any comment sync.
     */
    override fun sequence(action: ActionBase<*>): Boolean {
        return action is CreateCommentAction || action is SyncCommentAction
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        // Matches only a later sync for the same feed and the same replied comment, so syncs for
        // other threads don't match.
        return after is SyncCommentAction && after.feedId == feedId && after.repliedId == repliedId
    }

    override fun executeAsync(): Observable<PagingModel<CommentItem>>? {
        // Without a feed id there is no URL to build, so no observable is returned.
        if (feedId == null) return null
        return NetworkHelper.obsGet(UrlHelper.feedCommentUrl(feedId, repliedId, referentId, 20, isNewer), object : TypeToken<PagingModel<CommentItem>>() {}.type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: PagingModel<CommentItem>?): FeedState? {
        // The last argument is true only when no referentId anchored the request.
        return state?.updateComment(feedId, repliedId, updated, referentId == null)
    }
}
