/*
 * Loads today's leave information for one channel and keeps it in HomeState under that channelId.
 * executeAsync fetches and parses the response, and applyAsyncChanged passes it to
 * updateTodayLeaveModel.
 */
package drataren.workmates.kotlin.home.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.home.model.TodayLeaveModel
import drataren.workmates.kotlin.home.store.HomeState
import drataren.workmates.kotlin.home.store.HomeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncLeaveStatusAction(private val channelId: String?) : AsyncAction<HomeState, TodayLeaveModel>() {
    override fun getStore(): StoreBase<HomeState> {
        return StoreFactory.getStore(HomeStore::class.java)
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        // True only when the other action is also a SyncLeaveStatusAction, whatever its channelId.
        return after is SyncLeaveStatusAction
    }

    override fun executeAsync(): Observable<TodayLeaveModel> {
        // The anonymous TypeToken subclass supplies the full type for parsing the response into
        // TodayLeaveModel.
        return NetworkHelper.obsGet<TodayLeaveModel>(UrlHelper.todayLeaveUrl(channelId),
                object : TypeToken<TodayLeaveModel>() {}.type)
    }

    override fun applyAsyncChanged(state: HomeState?, updated: TodayLeaveModel?): HomeState? {
        // A null state yields null; a null result is still passed to the updater.
        return state?.updateTodayLeaveModel(channelId, updated)
    }
}
