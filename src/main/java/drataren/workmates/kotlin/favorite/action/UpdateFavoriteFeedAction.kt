/*
 * Sends a favorite add or remove request for one feed item and updates FeedStore's FeedState
 * around it. applyChanged marks the local feed with the requested isAdd flag, and executeAsync
 * issues a PUT to add or a DELETE to remove. applyAsyncChanged then applies the FeedItem the
 * request returns, using that item's own isFavorite value.
 */
package drataren.workmates.kotlin.favorite.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class UpdateFavoriteFeedAction(private val feed: FeedItem, private val isAdd: Boolean) :
    StateAsyncAction<FeedState, FeedItem>(true) {
    /**
     * A null response leaves the state unchanged. Otherwise the server's isFavorite value wins
     * over isAdd, and the last argument is true here but false in applyChanged.
     */
    override fun applyAsyncChanged(state: FeedState?, updated: FeedItem?): FeedState? {
        return if (updated != null) state?.updateFavoriteFeed(updated, updated.isFavorite, true) else state
    }

    override fun executeAsync(s: FeedState?): Observable<FeedItem>? {
        // A null id falls back to an empty string instead of stopping the request.
        val id = feed.id ?: ""
        return if (!isAdd)
            NetworkHelper.obsDelete(
                UrlHelper.favoriteUrl(
                    id
                ), FeedItem::class.java
            )
        else
            NetworkHelper.obsPut(
                UrlHelper.favoriteUrl(id),
                null, FeedItem::class.java
            )
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.updateFavoriteFeed(feed, isAdd, false)
    }

    /**
     * A permission failure ends the action as complete; any other error asks for a retry.
     */
    override fun onError(throwable: Throwable): ActionType {
        return if (throwable is PermissionException) ActionType.COMPLETE else ActionType.RETRY
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return (action is UpdateFavoriteFeedAction || action is SyncFavoriteFeedAction)
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }
}
