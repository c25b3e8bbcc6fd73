/*
 * Fetches the incomplete task count from the server and keeps it in HomeStore's HomeState:
 * executeAsync produces the number, and applyAsyncChanged writes it into the state the framework
 * hands over.
 */
package drataren.workmates.kotlin.home.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.home.store.HomeState
import drataren.workmates.kotlin.home.store.HomeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncIncompleteTaskCountAction : AsyncAction<HomeState, Int>() {
    override fun executeAsync(): Observable<Int> {
        return NetworkHelper
                .obsGet(UrlHelper.incompleteTaskCountUrl())
                .map {
                    // A failed response gives 0. On success, null data is parsed as an empty
                    // string, with 0 as the fallback passed to StringHelper.parseInt.
                    if (it.isSuccess) StringHelper.parseInt(it.data ?: "", 0)

                    else 0
                }
    }

    override fun getStore(): StoreBase<HomeState> {
        return StoreFactory.getStore(HomeStore::class.java)
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        // True only when the other action is also a task-count sync.
        return after is SyncIncompleteTaskCountAction
    }

    override fun applyAsyncChanged(state: HomeState?, updated: Int?): HomeState? {
        // A null state stays null; the count, even if null, is passed on to
        // updateIncompleteTaskCount.
        return state?.updateIncompleteTaskCount(updated)
    }
}
