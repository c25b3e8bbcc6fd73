/*
 * Passes one non-null FeedItem to FeedState.updatePinFeed so the feed store reflects its pin
 * change. A null state stays null, and no network call is made.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class UpdatePinPostAction(val feed: FeedItem): ActionBase<FeedState>() {

	override fun getStore(): StoreBase<FeedState> {
		return StoreFactory.getStore(FeedStore::class.java)
	}

	override fun applyChanged(state: FeedState?): FeedState? {
		return state?.updatePinFeed(feed)
	}
}
