/*
 * Fetches one page of a bundle feed for the FeedStore and writes it into the bundle feed map,
 * keeping main and search results apart. executeAsync reads the current state to decide whether a
 * request is needed and which page to ask for, then tags each returned item with a running sort
 * order. applyAsyncChanged merges the page through updateBundleFeed and passes true for a LATEST
 * sync.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.share.model.SyncType
import kotlin.math.floor

class SyncBundleFeedNotificationAction(
    private val bundleFeedId: String,
    private val search: String?,
    private val syncType: SyncType = SyncType.LATEST
) : StateAsyncAction<FeedState, PagingModel<FeedItem>>() {
    /**
     * Computed once at construction, so every later check uses the search list and its
     * hasSearchMore flag instead of the main list.
     */
    private val hasSearch = !StringHelper.isEmpty(search)

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    override fun executeAsync(s: FeedState?): Observable<PagingModel<FeedItem>>? {
        val data: MapFilterData<FeedItem>? = s?.bundleFeedMap?.get(bundleFeedId)
        val items = if (hasSearch) data?.search else data?.main
        val count = items?.size?.toDouble() ?: 0.0
        // Cached items are enough for any sync other than MORE, so no observable is built and null
        // is returned.
        if (count > 0 && syncType != SyncType.MORE) return null

        val hasMore = if (hasSearch) data?.hasSearchMore else data?.hasMore
        if (syncType == SyncType.MORE && hasMore == false) return null

        // Pages hold 20 items, so 45 cached items give floor(45/20) = 2 and page 2 is requested.
        val pageIndex = if (syncType == SyncType.MORE) floor(count / 20).toInt() else 0

        val type = object: TypeToken<PagingModel<FeedItem>>() {}.type
        val url = UrlHelper.bundleFeedUrl(bundleFeedId, search, pageIndex, 20);
        return NetworkHelper.obsGet<PagingModel<FeedItem>>(url, type).map {
            // Numbers items across pages: page 2 starts at 40, so its items get 40, 41 and so on.
            var index = pageIndex * 20
            it.items.forEach {feedItem ->
                feedItem.localSortOrder = index++
            }
            return@map it
        }
    }

    override fun applyAsyncChanged(state: FeedState?, updated: PagingModel<FeedItem>?): FeedState? {
        updated ?: return state

        return state?.updateBundleFeed(bundleFeedId, updated, syncType == SyncType.LATEST, hasSearch)
    }
}
