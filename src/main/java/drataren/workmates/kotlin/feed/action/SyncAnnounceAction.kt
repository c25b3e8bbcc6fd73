/*
 * Loads the announcements shown on the home page for one channel or for the company feed, and
 * stores them in the feed state. The channel id and company flag given at construction shape both
 * the request URL and the state update, so the stored list lands under the same key it was fetched
 * for.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.shared.business.WebApiUrl

/**
 * Get announcement home page
 */
class SyncAnnounceAction(private val channelId: String?, private val isCompanyFeed: Boolean) : AsyncAction<FeedState, ArrayList<FeedItem>>() {

    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    /**
     * Any later SyncAnnounceAction matches, whatever its channel or company flag.
     */
    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncAnnounceAction
    }

    override fun executeAsync(): Observable<ArrayList<FeedItem>> {
        val url = WebApiUrl.getAnnounceHomePageUrl(7, channelId, isCompanyFeed)
        return NetworkHelper.obsGet(url, object : TypeToken<ArrayList<FeedItem>>() {}.type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: ArrayList<FeedItem>?): FeedState? {
        // A null state yields null, while a null response is still passed on to updateAnnounce.
        return state?.updateAnnounce(channelId, isCompanyFeed, updated)
    }
}
