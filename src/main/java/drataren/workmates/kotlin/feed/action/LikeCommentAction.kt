/*
 * Sends a like or unlike for one comment of a feed post. applyChanged hands the comment to
 * updateLikeComment. executeAsync then reads the comment's liked flag from the state it is given
 * and chooses PUT or DELETE on the same like URL. The flag is kept in a field for
 * applyAsyncChanged, which returns the state unchanged and only updates the rating after a
 * successful like.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.RatingHelper
import drataren.workmates.shared.business.WebApiUrl

class LikeCommentAction(val feedId: String, val commentId: String) : StateAsyncAction<FeedState, HttpResult<String>>(true) {
    /**
     * Written in executeAsync and read in applyAsyncChanged, so it holds a value only once
     * executeAsync has run.
     */
    private var isLikedByLoggedInUser: Boolean = false
    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is LikeCommentAction || action is SyncCommentAction
    }

    override fun cancelBefore(before: ActionBase<*>): Boolean {
        // Only an earlier like action on the same commentId matches. feedId is not compared.
        return before is LikeCommentAction && commentId == before.commentId
    }

    override fun onError(throwable: Throwable): ActionType {
        return ActionType.RETRY
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.updateLikeComment(feedId, commentId)
    }

    override fun executeAsync(s: FeedState?): Observable<HttpResult<String>>? {
        // When the comment is not in the state, no request is sent and null is returned.
        val item = s?.getCommentById(feedId, commentId) ?: return null
        isLikedByLoggedInUser = item.isLikedByLoggedInUser
        return if (isLikedByLoggedInUser) {
            NetworkHelper.obsPut(WebApiUrl.getSocialPostLikeUrl(feedId, commentId), null)
        } else {
            NetworkHelper.obsDelete(WebApiUrl.getSocialPostLikeUrl(feedId, commentId))
        }
    }

    override fun applyAsyncChanged(state: FeedState?, result: HttpResult<String>?): FeedState? {
        // The rating is updated only for a non-null, successful result when the request was a like
        // (PUT).
        if (result != null && result.isSuccess && isLikedByLoggedInUser)
            RatingHelper.updateRating()
        return state
    }
}
