/*
 * Deletes a comment from the feed state, matching it by comment id or tmpId and passing null for
 * the deleteComment argument between the channel and comment ids.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.group.action.GetPendingRequestAction
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

/**
 * Removes a comment from the feed state by its id or temporary id
 */
class RemoveCommentAction(private val channelId: String?, private val commentId: String?, private val tmpId: String?) : ActionBase<FeedState>() {
    /**
     * Runs at construction, so both refreshes start even if the action is never started, and
     * before the comment is removed.
     */
    init {
        GetPendingRequestAction(channelId).start()
        GetPendingScheduleCountAction(channelId).start()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.deleteComment(channelId, null, commentId, tmpId)
    }
}
