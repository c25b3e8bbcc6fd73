/*
 * Fetches the leave-out list for one channel, either today's or the upcoming one, and writes the
 * matching part of the response into HomeState. The same isToday flag picks both the URL and the
 * field that is stored.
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

class SyncLeaveStatusOutAction(private val channelId: String?, private val isToday: Boolean) : AsyncAction<HomeState, PagingLeaveModel>() {
    override fun getStore(): StoreBase<HomeState> {
        return StoreFactory.getStore(HomeStore::class.java)
    }

    override fun executeAsync(): Observable<PagingLeaveModel> {
        val url = if (isToday) UrlHelper.leaveStatusOutTodayUrl(channelId) else UrlHelper.leaveStatusOutUpcomingUrl(channelId)

        return NetworkHelper.obsGet(url, PagingLeaveModel::class.java)
    }

    override fun applyAsyncChanged(state: HomeState?, updated: PagingLeaveModel?): HomeState? {
        // A today request keeps only today, and any other keeps only upcoming. A null response
        // passes null to the updater.
        return if (isToday) state?.updateLeaveToday(channelId, updated?.today)
        else state?.updateLeaveUpcoming(channelId, updated?.upcoming)
    }
}
