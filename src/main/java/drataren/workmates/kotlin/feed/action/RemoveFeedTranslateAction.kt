/*
 * Removes the translation from a given feed item in the feed store, leaving the whole change to
 * the state's removeFeedTranslation.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class RemoveFeedTranslateAction(private val feed: FeedItem) : ActionBase<FeedState>() {

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        // With no current state there is nothing to change, and null is returned.
        return state?.removeFeedTranslation(feed)
    }
}
