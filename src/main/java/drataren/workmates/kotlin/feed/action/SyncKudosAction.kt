/*
 * Fetches the kudos home-page feed items and hands them to FeedStore through updateKudos, running
 * only when SettingHelper.hasKudos is true.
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

class SyncKudosAction : AsyncAction<FeedState, ArrayList<FeedItem>>() {
    override fun isValid(): Boolean {
        return SettingHelper.hasKudos()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    /**
     * Only a later SyncKudosAction makes this return true; any other later action returns false.
     */
    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncKudosAction
    }

    override fun executeAsync(): Observable<ArrayList<FeedItem>> {
        val url = WebApiUrl.getKudosHomePageUrl(3)
        // The anonymous TypeToken keeps the generic ArrayList<FeedItem> type for Gson, which a
        // plain class literal would lose to erasure.
        val type = object : TypeToken<ArrayList<FeedItem>>() {}.type
        return NetworkHelper.obsGet(url, type)
    }

    /**
     * A null state stays null, and the updated list is passed through as is, null included.
     */
    override fun applyAsyncChanged(state: FeedState?, updated: ArrayList<FeedItem>?): FeedState? {
        return state?.updateKudos(updated)
    }
}
