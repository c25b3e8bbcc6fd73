/*
 * Fetches the list of active reactions, as strings, from the server and stores it in the feed
 * state. The list returned by executeAsync is what applyAsyncChanged passes on to updateReaction.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

/**
 * Get active reactions
 */
class SyncActiveReaction : AsyncAction<FeedState, ArrayList<String>>() {

    /**
     * The sync is valid only when the settings report Workmates or Kudos. With neither, it is not
     * valid.
     */
    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates() || SettingHelper.hasKudos()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun executeAsync(): Observable<ArrayList<String>> {
        // The anonymous TypeToken keeps the generic ArrayList<String> type, so Gson can parse the
        // JSON array into it.
        return NetworkHelper.obsGet(UrlHelper.getActiveReaction(), object : TypeToken<ArrayList<String>>() {}.type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: ArrayList<String>?): FeedState? {
        // A null state yields null, while a null response is still handed to updateReaction.
        return state?.updateReaction(updated)
    }

}
