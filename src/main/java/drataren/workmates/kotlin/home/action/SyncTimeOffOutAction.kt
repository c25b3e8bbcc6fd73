/*
 * Fetches today's or upcoming time-off-out entries for one channel. It stores them in HomeState
 * through the same updateLeaveToday and updateLeaveUpcoming calls that SyncLeaveStatusOutAction
 * uses.
 */
package drataren.workmates.kotlin.home.action

import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.home.model.PagingLeaveModel
import drataren.workmates.kotlin.home.store.HomeState
import drataren.workmates.kotlin.home.store.HomeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncTimeOffOutAction(private val channelId: String?, private val isToday: Boolean) : AsyncAction<HomeState, PagingLeaveModel>() {
    override fun getStore(): StoreBase<HomeState> {
        return StoreFactory.getStore(HomeStore::class.java)
    }

    override fun executeAsync(): Observable<PagingLeaveModel> {
        // isToday chooses the endpoint here, and in applyAsyncChanged it chooses which part of the
        // PagingLeaveModel is kept.
        val url = if (isToday) UrlHelper.timeOffOutTodayUrl(channelId) else UrlHelper.timeOffOutUpcomingUrl(channelId)

        return NetworkHelper.obsGet(url, PagingLeaveModel::class.java)
    }

    override fun applyAsyncChanged(state: HomeState?, updated: PagingLeaveModel?): HomeState? {
        // A null response hands null to the chosen updater; a null state returns null.
        return if (isToday) state?.updateLeaveToday(channelId, updated?.today)
        else state?.updateLeaveUpcoming(channelId, updated?.upcoming)
    }
}
