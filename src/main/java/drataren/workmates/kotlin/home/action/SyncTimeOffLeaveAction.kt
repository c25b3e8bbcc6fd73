/*
 * Fetches today's time-off leave for one channel and stores it in HomeState. It uses
 * updateTodayLeaveModel, the same updater SyncLeaveStatusAction uses for its result.
 */
package drataren.workmates.kotlin.home.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.home.model.TodayLeaveModel
import drataren.workmates.kotlin.home.store.HomeState
import drataren.workmates.kotlin.home.store.HomeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncTimeOffLeaveAction(private val channelId: String?) : AsyncAction<HomeState, TodayLeaveModel>() {
    override fun getStore(): StoreBase<HomeState> {
        return StoreFactory.getStore(HomeStore::class.java)
    }

    override fun executeAsync(): Observable<TodayLeaveModel> {
        // The response is parsed into TodayLeaveModel through a TypeToken, as the leave-status
        // response is.
        return NetworkHelper.obsGet<TodayLeaveModel>(UrlHelper.todayTimeOffLeaveUrl(channelId),
                object : TypeToken<TodayLeaveModel>() {}.type)
    }

    override fun applyAsyncChanged(state: HomeState?, updated: TodayLeaveModel?): HomeState? {
        // A null state stays null; a null result is passed on unchanged.
        return state?.updateTodayLeaveModel(channelId, updated)
    }
}
