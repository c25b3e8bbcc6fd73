package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class UpdateFeedAction @JvmOverloads constructor(
    private val feed: FeedItem?,
    private val tmpId: String? = null,
    private val isAdd: Boolean = false,
    private val channelId: String? = feed?.groupId
) :
    ActionBase<FeedState>() {

    override fun applyChanged(state: FeedState?): FeedState? {
        // With isAdd, the feed is added under channelId (its groupId unless the caller names the
        // list it was posted to) together with tmpId. Otherwise the existing feed is updated.
        return if (isAdd) state?.addFeed(channelId, feed, tmpId) else state?.updateFeed(feed)
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }
}
