/*
 * Deletes a feed item from the feed store. As soon as the action is built, it also starts
 * refreshes of the channel's pending requests and its pending scheduled post count.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.group.action.GetPendingRequestAction
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class RemoveFeedAction(private val channelId: String?, private val postId: String?, private val tmpId: String?) : ActionBase<FeedState>() {

    /**
     * These starts run in the constructor, so just creating the action sends both refreshes, even
     * before this action applies its own change.
     */
    init {
        // update pending request
        GetPendingRequestAction(channelId).start()

        // update pending schedule post
        GetPendingScheduleCountAction(channelId).start()
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.deleteFeed(channelId, postId, tmpId, null)
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }
}
