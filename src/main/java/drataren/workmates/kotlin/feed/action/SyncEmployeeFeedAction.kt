/*
 * Loads a page of one employee's feed and merges it into the employee feed map of FeedState.
 * executeAsync checks the cached data so that a request for newer items is skipped when items
 * exist and the sync is not forced. Paging is anchored on the stored anchorId. applyAsyncChanged
 * passes isForce on to updateEmployeeData.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel

class SyncEmployeeFeedAction(
    val employeeId: String?,
    val isNewer: Boolean,
    private val isForce: Boolean = false
) : StateAsyncAction<FeedState, PagingModel<FeedItem>>() {

    override fun executeAsync(s: FeedState?): Observable<PagingModel<FeedItem>>? {
        employeeId ?: return null
        val data = s?.employeeFeedMap?.get(employeeId)

        val hasData = data?.main?.isNotEmpty() == true
        // Cached items with isNewer and no force return null. A forced sync always requests, and
        // so does an empty cache or a request for older items.
        if (!isForce && hasData && isNewer) {
            return null
        }

        // A forced sync drops the anchor, so its page is not tied to the cached data.
        val anchorId = if (!isForce) data?.anchorId else null
        return NetworkHelper.obsGet(
            UrlHelper.employeeFeedUrl(employeeId, anchorId, 20, isNewer),
            object : TypeToken<PagingModel<FeedItem>>() {}.type
        )
    }

    override fun applyAsyncChanged(state: FeedState?, updated: PagingModel<FeedItem>?): FeedState? {
        updated ?: return state
        // Without an employee id there is no map key, so the state is returned unchanged.
        employeeId ?: return state
        return state?.updateEmployeeData(employeeId, updated, isForce)
    }

    override fun cancelBefore(before: ActionBase<*>): Boolean {
        // Matches any earlier employee feed sync, even one for another employee.
        return before is SyncEmployeeFeedAction
    }

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)
}
