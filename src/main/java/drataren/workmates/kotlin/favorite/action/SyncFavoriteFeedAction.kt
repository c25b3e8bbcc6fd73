/*
 * Loads one page of the favourite feed into the feed store. executeAsync derives the page index
 * and last-sync value from the sync type, the page size, the filter and the feed already held,
 * then fetches that page. applyAsyncChanged merges the reply into FeedState under the same sync
 * type and filter.
 */
package drataren.workmates.kotlin.favorite.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.SyncType

class SyncFavoriteFeedAction(
        val type: SyncType,
        val filter: FeedFilter = FeedFilter()
) : StateAsyncAction<FeedState, DetectModel<FeedItem>>() {

    /**
     * The same page size feeds both the paging calculation and the request URL, so the two always
     * agree.
     */
    private val pageSize = 20

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        // Any other SyncFavoriteFeedAction matches, whatever its sync type or filter.
        return after is SyncFavoriteFeedAction
    }

    override fun executeAsync(s: FeedState?): Observable<DetectModel<FeedItem>> {
        // paging.first is the page index and paging.second is the lastSync value sent with it.
        val paging = ShareHelper.calPagingModel(type, pageSize, filter, s?.favoriteFeed)
        val url = UrlHelper.favoriteFeedUrl(pageIndex = paging.first, pageSize = pageSize, lastSync = paging.second)

        val typeToken = object : TypeToken<DetectModel<FeedItem>>() {}.type
        return NetworkHelper.obsGet(url, typeToken)
    }

    override fun applyAsyncChanged(state: FeedState?, response: DetectModel<FeedItem>?): FeedState? {
        return state?.addFavoriteFeed(type, response, filter.id, filter.code, filter.isSearch)
    }
}
