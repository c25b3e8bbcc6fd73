/*
 * Abstract base for paged kudos leaderboard syncs, where subclasses supply the items already held
 * in their state and build the request URL. isMonth selects the "ThisMonth" or "AllTime" period
 * string, and the sync type with the current item count decides whether a request is made and
 * which page it starts at.
 */
package drataren.workmates.kotlin.kudos.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.data.ImmutableSet
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.IState
import drataren.workmates.kotlin.home.model.KudosLeaderItem
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.SyncType

abstract class SyncKudosBoardAction<S : IState>(val isMonth: Boolean, val syncType: SyncType) : StateAsyncAction<S, DetectModel<KudosLeaderItem?>?>() {
    final override fun executeAsync(state: S?): Observable<DetectModel<KudosLeaderItem?>?>? {
        val items = getItems(state, isMonth)
        val type = if (isMonth) "ThisMonth" else "AllTime"

        // Only the first page is loaded when changes are synced and items already exist
        if (syncType == SyncType.CHANGED && items != null && !items.isEmpty()) {
            // Returning null here means no request is made, so a CHANGED sync leaves existing
            // leaderboard data untouched.
            return null
        }

        val pageSize = 20
        // ShareHelper.calPagIndex derives the start from the sync type and the number of items
        // already held, counting zero when items is null.
        val startIndex = ShareHelper.calPagIndex(syncType, items?.size ?: 0, pageSize)
        val path = getUrl(type, startIndex, pageSize)
        val modelType = object : TypeToken<DetectModel<KudosLeaderItem?>?>() {}.type

        return NetworkHelper.obsGet(path, modelType)
    }

    /**
     * Subclasses pick the month or all-time collection from their own state and may return null
     * when nothing is loaded yet.
     */
    protected abstract fun getItems(state: S?, isMonth: Boolean): ImmutableSet<KudosLeaderItem>?

    protected abstract fun getUrl(type: String, pageIndex: Int, pageSize: Int): String
}
