/*
 * Asks the feed state to refresh itself through refreshFeed, synchronously and with no request. A
 * null state gives null.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class RefreshFeedAction : ActionBase<FeedState>() {
    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.refreshFeed()
    }
}
