/*
 * Async action that downloads the kudos background list and merges it into FeedStore's state. It
 * runs only when isValid sees the workmates or kudos setting enabled, fetches through a typed GET,
 * and hands the list to FeedState.updateBackgrounds; a null state stays null.
 */
package drataren.workmates.kotlin.kudos.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncKudosBackgroundAction : AsyncAction<FeedState, List<KudosBackgroundItem>>() {
    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates() || SettingHelper.hasKudos()
    }

    override fun executeAsync(): Observable<List<KudosBackgroundItem>> {
        // An anonymous TypeToken subclass keeps the List element type at runtime, which a plain
        // class literal would erase.
        val type = object : TypeToken<List<KudosBackgroundItem>>() {}.type
        return NetworkHelper.obsGet(UrlHelper.kudosBackgroundUrl(), type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: List<KudosBackgroundItem>?): FeedState? {
        return state?.updateBackgrounds(updated)
    }

    override fun getStore(): StoreBase<FeedState>? {
        return StoreFactory.getStore<FeedStore>(FeedStore::class.java)
    }
}
