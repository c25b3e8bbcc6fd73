/*
 * Fetches the scheduled posts of one channel from the URL built by UrlHelper.scheduleFeedUrl and
 * stores the result in the feed state as its schedule feed. Both the fetch and the apply step map
 * a company feed channel to null, so request and stored slot agree. The action is valid only while
 * SettingHelper.hasWorkmates() holds.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DetectModel

class SyncScheduleFeedAction(private val channelId: String?) :
    AsyncAction<FeedState, DetectModel<FeedItem>>(false) {

    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        // Besides other schedule syncs, CreateFeedAction is matched too.
        return action is SyncScheduleFeedAction || action is CreateFeedAction
    }

    override fun executeAsync(): Observable<DetectModel<FeedItem>>? {
        // GroupHelper.isCompanyFeed decides whether the channel id is dropped, so the company feed
        // is requested with a null channel.
        val channelId = if (GroupHelper.isCompanyFeed(channelId)) null else channelId
        val url: String = UrlHelper.scheduleFeedUrl(channelId)
        // The TypeToken keeps the generic argument FeedItem at runtime for the response type.
        val type = object : TypeToken<DetectModel<FeedItem>>() {}.type
        return NetworkHelper.obsGet(url, type)
    }

    override fun applyAsyncChanged(state: FeedState?, feeds: DetectModel<FeedItem>?): FeedState? {
        val channelId = if (GroupHelper.isCompanyFeed(channelId)) null else channelId
        // updateScheduleFeed receives the same normalised id used for the URL. A null state
        // returns null.
        return state?.updateScheduleFeed(channelId, feeds)
    }
}
