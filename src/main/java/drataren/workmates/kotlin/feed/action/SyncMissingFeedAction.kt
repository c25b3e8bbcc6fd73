/*
 * Fills gaps in a channel's feed. For each missing range in pair.first it fetches the posts
 * between fromId and toId, then merges all results into FeedState for this filter and channel.
 * When pair.second is true, it then starts a SyncFeedAction of type MORE for the same filter.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.MissingBundleModel
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.SyncType

class SyncMissingFeedAction(val filter: FeedFilter,
                            val channelId: String? = null,
                            val isCompany: Boolean = false,
                            val pair: Pair<ArrayList<MissingBundleModel>, Boolean>)
    : AsyncAction<FeedState, List<FeedItem>>() {

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncMissingFeedAction
    }

    override fun executeAsync(): Observable<List<FeedItem>> {
        return obsSyncMissing()
    }

    override fun applyAsyncChanged(state: FeedState?, updated: List<FeedItem>?): FeedState? {
        // The merge is keyed by the company flag, the channel id, and the filter's id, code and
        // search flag.
        val newState = state?.addMissingFeed(isCompany, channelId, filter.id,
                filter.code, filter.isSearch, updated)

        // Starts after the merged state is computed, using the original channelId rather than
        // requestChannelId.
        if (pair.second) SyncFeedAction(SyncType.MORE, filter, channelId, isCompany).start()
        return newState
    }

    private fun obsSyncMissing(): Observable<List<FeedItem>> {
        // Runs the requests one after another inside a single emission. An empty pair.first emits
        // an empty list, and an exception thrown in here reaches subscribers as onError.
        return Observable.create {
            val list = ArrayList<FeedItem>()

            // Company views and company-feed channels send null as the channel id.
            val requestChannelId = if (!isCompany && !GroupHelper.isCompanyFeed(channelId)) channelId
            else null

            for (item in pair.first) {
                val toId = item.toId
                val fromId = item.fromId
                // A range with no content type is requested as a TextPost.
                val contentType = item.contentType ?: ContentType.TextPost

                val url = UrlHelper.getNonBundleFeedUrl(contentType, requestChannelId, fromId, toId)
                val type = object : TypeToken<List<FeedItem>>() {}.type
                val missingList = NetworkHelper.get<List<FeedItem>>(url, type)

                // A null response for one range is skipped, so the other ranges still get merged.
                if (missingList != null) list.addAll(missingList)
            }

            it.onNext(list)
            it.onComplete()
        }
    }
}
