/*
 * Loads the pending posts of one channel from the web API and stores them in the feed state as
 * that channel's request feed. The channel id is normalised the same way in both the fetch and the
 * apply step, so the URL and the state slot stay in step. The action is valid only while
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
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.shared.business.WebApiUrl

class SyncRequestFeedAction(private val channelId: String?) :
    AsyncAction<FeedState, DetectModel<FeedItem>>(false) {

    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    /**
     * Only another SyncRequestFeedAction is matched here. The schedule sync also matches
     * CreateFeedAction, but this one does not.
     */
    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncRequestFeedAction
    }

    override fun executeAsync(): Observable<DetectModel<FeedItem>>? {
        // A company feed channel is replaced by null before building the URL. applyAsyncChanged
        // repeats this mapping, so the response is stored under the same key that was fetched.
        val channelId = if (GroupHelper.isCompanyFeed(channelId)) null else channelId
        val url: String = WebApiUrl.getPendingPostUrl(channelId)
        // The anonymous TypeToken subclass captures the full generic type DetectModel<FeedItem>,
        // which a plain class literal would erase.
        val type = object : TypeToken<DetectModel<FeedItem>>() {}.type
        return NetworkHelper.obsGet(url, type)
    }

    override fun applyAsyncChanged(state: FeedState?, feeds: DetectModel<FeedItem>?): FeedState? {
        val channelId = if (GroupHelper.isCompanyFeed(channelId)) null else channelId
        // A null state stays null. Otherwise the fetched model, which may itself be null, is
        // passed to updateRequestFeed under the normalised channel id.
        return state?.updateRequestFeed(channelId, feeds)
    }
}
