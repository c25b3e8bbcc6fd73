/*
 * Fetches the event items for a home page, for one channel or for the company, and stores them in
 * FeedState through updateEvent. isValid ties the action to SettingHelper.hasWorkmates.
 * cancelAfter matches any later event sync, whatever its channel.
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

class SyncEventAction(private val channelId: String?, private val isCompany: Boolean) : AsyncAction<FeedState, ArrayList<FeedItem>>() {
    override fun isValid(): Boolean {
        // Validity depends only on this setting, not on channelId or isCompany.
        return SettingHelper.hasWorkmates()
    }

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncEventAction
    }

    override fun executeAsync(): Observable<ArrayList<FeedItem>> {
        return NetworkHelper.obsGet(
            WebApiUrl.getCompanyEventHomePageUrl(3, channelId, isCompany),
            object : TypeToken<ArrayList<FeedItem>>() {}.type
        )
    }

    override fun applyAsyncChanged(state: FeedState?, updated: ArrayList<FeedItem>?): FeedState? {
        // A null list is passed on to updateEvent, whereas the other actions here return the state
        // unchanged on null.
        return state?.updateEvent(channelId, isCompany, updated)
    }
}
