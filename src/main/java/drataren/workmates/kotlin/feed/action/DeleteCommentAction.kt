/*
 * Deletes a comment from a feed item, first locally and then on the server. The constructor lowers
 * the feed's comment count and cancels any upload still running for the comment. applyChanged
 * removes the comment from FeedState at once, and executeAsync sends the DELETE when the comment
 * has a server id. applyAsyncChanged updates the social timeline, refreshes pending counts and
 * removes the comment again; permission errors end the action, while other errors retry.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.group.action.GetPendingRequestAction
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.upload.worker.WorkerHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.timeline.store.actions.UpdateCommentDetailAction

class DeleteCommentAction(
    private val channelId: String?,
    private val feedId: String?,
    private val item: CommentItem
) : AsyncAction<FeedState, Boolean>(true) {
    init {
        //decrease the comment count by the comment and its replies
        if (!item.isPending)
            // For a comment with 3 replies the count drops by 4; pending comments leave the count
            // unchanged.
            UpdateCommentCountAction(channelId, feedId, -1 - item.replyCount).start()
        item.localCreateInfo = null
        WorkerHelper.cancelWorkerById(item.tmpId)
    }

    override fun getStore(): StoreBase<FeedState> =
        StoreFactory.getStore(FeedStore::class.java)

    override fun executeAsync(): Observable<Boolean>? {
        // No feed id or no server id means the comment exists only on the device, so null is
        // returned and no request is made.
        return if (feedId == null || StringHelper.isEmpty(item.id)) null
        else NetworkHelper.obsDelete(WebApiUrl.getSocialPostCommentDetailUrl(feedId, item.id))
            .map { it.isSuccess }
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        // Matches on both id and tmpId, so comments that were never synced are removed too.
        return state?.deleteComment(channelId, feedId, item.id, item.tmpId)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: Boolean?): FeedState? {
        UpdateCommentDetailAction(SocialItemHelper.createComment(item), false).start()
        // Pending counts are refreshed only after a pending comment has been deleted on the server
        // successfully.
        if (updated == true && item.isPending) {
            GetPendingRequestAction(channelId).start()
            GetPendingScheduleCountAction(channelId).start()
        }

        return state?.deleteComment(channelId, feedId, item.id, item.tmpId)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncCommentAction
                || action is CreateCommentAction
                || action is SyncFeedAction
                || action is SyncFeedDetailAction
    }

    override fun onError(throwable: Throwable): ActionType {
        // A PermissionException ends the action without retrying; every other error retries.
        return if (throwable is PermissionException) ActionType.COMPLETE
        else ActionType.RETRY
    }
}
