/*
 * Clears the locally held extra info of one feed item in the feed store. It changes the found item
 * in place and hands it back to the state's update.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class RemoveExtraInfoAction(private val channelId: String?, private val feedId: String?) : ActionBase<FeedState>() {

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        // A null state yields null. Otherwise the feed is looked up by both channel id and feed
        // id.
        return state
                ?.getFeedById(channelId, feedId)
                ?.apply { localExtraInfo = null }
                .run { state?.updateFeed(this) }
    }
}
