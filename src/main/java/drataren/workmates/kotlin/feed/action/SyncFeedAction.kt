/*
 * Syncs one page of a feed by fetching a top list and a main list, then merging both into
 * FeedState. executeAsync calls obsSyncFeed once for each list, and each call works out its
 * request from the paging position and the last event timestamps already held in the state;
 * combineLatest pairs the two replies as (top, main). applyAsyncChanged then numbers the main
 * items starting from nextIndex, which obsSyncFeed set, so it relies on executeAsync having run
 * first.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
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

class SyncFeedAction(val type: SyncType,
                     val filter: FeedFilter,
                     val channelId: String? = null,
                     val isCompany: Boolean = false,
                     private val refreshBundle: Boolean = false,
                     private val syncCode: Long? = null) :
        StateAsyncAction<FeedState, Pair<DetectModel<FeedItem>, DetectModel<FeedItem>>>(true) {

    /**
     * Written by each obsSyncFeed call that gets past its early returns; the main call runs
     * second, so its value is the one that remains. With index 2 it becomes 40, and the main items
     * are then numbered 40, 41, and so on.
     */
    private var nextIndex = 0
    private val pageSize = 20
    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    private fun obsSyncFeed(isTop: Boolean, isSearch: Boolean, channelId: String?, s: FeedState?): Observable<DetectModel<FeedItem>> {
        // The top list is never paged, so a MORE sync answers with an empty model and sends no
        // request.
        if (isTop && type == SyncType.MORE) {
            return Observable.just(DetectModel())
        }

        val data = s?.getData(isCompany, channelId)
        val topState = if (isTop) data?.topState else data?.mainState
        var b = if (isSearch) topState?.hasSearchMore else topState?.hasMore
        // When the filter has an id, the flag of that id's search entry replaces the general flag.
        filter.id?.let { b = topState?.searchList?.get(it)?.hasSearchMore }
        // Only an explicit false stops paging; a null flag, such as when there is no state yet,
        // still fetches.
        if (type == SyncType.MORE && b == false) {
            return Observable.just(DetectModel())
        }

        // Counts loaded items; outside search, related bundle posts count as items too
        val (index, date) = ShareHelper.calPagingModel(type, pageSize, filter, topState) {
            if (it == null) null
            else {
                if (isSearch) it.size
                else {
                    var count = 0
                    // Worked example: two entries, one of them with 3 related bundle posts, give a
                    // count of 5.
                    it.forEach { entry ->
                        count++
                        entry.value.relatedBundlePosts?.let { bundles -> count += bundles.size }
                    }
                    count
                }
            }
        }


        nextIndex = pageSize * index

        var lastBirthday: Long? = null
        var lastAnniversary: Long? = null
        var lastAnnounceHire: Long? = null
        // The timestamps are only sent when loading more of the main list; any other sync leaves
        // them null.
        if (!isTop && type == SyncType.MORE) {
            val id = filter.id
            if (id == null) {
                lastBirthday = topState?.lastBirthday
                lastAnniversary = topState?.lastAnniversary
                lastAnnounceHire = topState?.lastAnnounceHire
            } else {
                val searchData = topState?.searchList?.get(id)
                lastAnnounceHire = searchData?.lastAnnounceHire
                lastAnniversary = searchData?.lastAnniversary
                lastBirthday = searchData?.lastBirthday
            }
        }

        val url = UrlHelper.feedUrl(channelId, isTop, isCompany, filter, index, pageSize, date, lastBirthday, lastAnniversary, lastAnnounceHire)
        return NetworkHelper.obsGet(url, object : TypeToken<DetectModel<FeedItem>>() {}.type)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is DeleteFeedAction || action is SyncBundleFeedAction || action is SyncMissingFeedAction
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        // refreshBundle only takes effect for CHANGED syncs; in every other case updateSync is
        // used.
        return if (refreshBundle && type == SyncType.CHANGED) {
            state?.refreshBundle(isCompany, channelId, syncCode)
        } else {
            state?.updateSync(isCompany, channelId, syncCode)
        }
    }


    /**
     * An earlier SyncFeedAction is cancelled when both actions have a channelId (on any channel),
     * when both are company syncs, or always when this sync has no channel and is not a company
     * sync.
     */
    override fun cancelBefore(before: ActionBase<*>): Boolean {
        return if (before is SyncFeedAction) {
            if (channelId != null) {
                before.channelId != null
            } else if (isCompany) {
                before.isCompany
            } else {
                true
            }
        } else {
            false
        }
    }

    override fun executeAsync(s: FeedState?): Observable<Pair<DetectModel<FeedItem>, DetectModel<FeedItem>>> {
        // Company feeds leave the channel out of the requests, but the state updates still receive
        // this.channelId.
        val channelId = if (isCompany) null else this.channelId
        val isSearch = filter.isSearch

        return Observable.combineLatest<DetectModel<FeedItem>, DetectModel<FeedItem>, Pair<DetectModel<FeedItem>, DetectModel<FeedItem>>>(
        obsSyncFeed(true, isSearch, channelId, s), obsSyncFeed(false, isSearch, channelId, s), BiFunction { t1, t2 -> Pair(t1, t2) })
    }

    override fun applyAsyncChanged(state: FeedState?, updated: Pair<DetectModel<FeedItem>, DetectModel<FeedItem>>?): FeedState? {
        // Only the main list's items receive a localSortOrder; items in the top list are left
        // unnumbered.
        updated?.second?.items?.forEach {
            it.localSortOrder = nextIndex++
        }

        return if (updated == null) state
        else state?.updateState(isCompany, channelId, updated.first, updated.second, type, filter.id, syncCode, filter.code, filter.isSearch, {
            // When the pair passed back by updateState has true as its second value, a
            // SyncMissingFeedAction is started with that pair.
            if (it?.second == true) {
                SyncMissingFeedAction(filter, channelId, isCompany, it).start()
            }
        })
    }
}
