/*
 * Deletes one feed post, both in the local feed store and on the server. Building the action
 * already clears the item's local create info and cancels the worker keyed by its tmpId.
 * applyChanged removes the post from the state at once. executeAsync then sends the DELETE
 * request, and on the response it starts a pending-schedule-count refresh for the post's group.
 * applyAsyncChanged runs the same removal again, and any failure asks the framework to retry.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.upload.worker.WorkerHelper
import drataren.workmates.shared.business.WebApiUrl

class DeleteFeedAction(private val item: FeedItem) : AsyncAction<FeedState, Boolean?>(true) {
    /**
     * Runs at construction, so the worker is cancelled and localCreateInfo is cleared even if this
     * action is never started.
     */
    init {
        item.localCreateInfo = null
        WorkerHelper.cancelWorkerById(item.tmpId)
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun executeAsync(): Observable<Boolean?>? {
        // An item with a null server id sends no request, and null is returned instead of an
        // Observable.
        val postId = item.id ?: return null
        val removePostUrl: String = WebApiUrl.getRemovePostUrl(postId)
        // For each response, this starts the count refresh for the post's group, then reduces the
        // response to its isSuccess flag.
        return NetworkHelper.obsDelete(removePostUrl).map { it: HttpResult<String> ->
            GetPendingScheduleCountAction(item.groupId).start()
            it.isSuccess
        }
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncFeedDetailAction || action is SyncFeedAction || action is CreateFeedAction
    }

    /**
     * Every throwable maps to RETRY, whatever its type.
     */
    override fun onError(throwable: Throwable): ActionType {
        return ActionType.RETRY
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.deleteFeed(item.groupId, item.id, item.tmpId, item.authorId)
    }

    override fun applyAsyncChanged(state: FeedState?, result: Boolean?): FeedState? {
        // The result is ignored, so the post is removed from the state even when the server
        // reports false.
        return state?.deleteFeed(item.groupId, item.id, item.tmpId, item.authorId)
    }
}
