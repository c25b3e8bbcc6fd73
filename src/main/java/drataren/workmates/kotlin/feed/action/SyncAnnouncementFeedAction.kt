/*
 * Pages through the announcement feed, plain or search, and merges each page into the feed state.
 * executeAsync reads the current state to decide whether more pages exist and to work out the page
 * number and last time from what is already loaded. It then requests one page, which
 * applyAsyncChanged merges according to the sync type and the filter's id, code and search flag.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.AnnouncementFilter
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.SyncType

/**
 * Get announcement feed
 */
class SyncAnnouncementFeedAction(
        val type: SyncType,
        val filter: AnnouncementFilter

) : StateAsyncAction<FeedState, DetectModel<FeedItem>>() {

    /**
     * The number of items asked for per page, used both in the paging calculation and in the URL.
     */
    private val pageSize = 20

    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is CreateFeedAction
    }

    override fun cancelBefore(before: ActionBase<*>): Boolean {
        return before is SyncAnnouncementFeedAction
    }

    override fun executeAsync(s: FeedState?): Observable<DetectModel<FeedItem>> {
        // The announcement state drives both the early stop below and the paging calculation. For
        // three loaded items where one has two related bundle posts, that calculation's loaded
        // count is 5 for plain paging and 3 for search.
        val announcement = s?.announcements
        // A MORE sync stops early with an empty result when the matching flag is false:
        // hasSearchMore for search, hasMore otherwise. A missing announcement state does not stop
        // it, since null is not false.
        if (this.type == SyncType.MORE && (filter.isSearch && announcement?.hasSearchMore == false ||
                !filter.isSearch && announcement?.hasMore == false)) {
            return Observable.just(DetectModel())
        }
        // non-search paging also counts the related bundle posts of each item
        val (pageNumber, lastTime) = ShareHelper.calPagingModel(
                this.type, pageSize, filter, announcement) { it?.let { map ->
                    if (filter.isSearch) map.size
                    else map.size + map.values.sumBy { item -> item.relatedBundlePosts?.size ?: 0 }
                }
        }

        return NetworkHelper.obsGet(
                UrlHelper.announcementFeedUrl(filter, pageNumber, pageSize, lastTime),
                object : TypeToken<DetectModel<FeedItem>>() {}.type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: DetectModel<FeedItem>?): FeedState? {
        // If either the response or the state is null, the result is null rather than the
        // unchanged state.
        return if (updated != null && state != null) {
            state.updateAnnouncementFeed(updated, type, filter.id, filter.code, filter.isSearch)
        }
        else null
    }
}
