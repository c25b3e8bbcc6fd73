/*
 * Loads the segmentation lists (directory and inbox) from the API into EmployeeState. With
 * forcedLoad false, the request is skipped when the state already holds either list. cancelAfter
 * lets a later non-forced instance be dropped in favour of this one.
 */
package drataren.workmates.kotlin.employee.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.EmployeeSegmentation
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncEmployeeSegmentation(
        private val forcedLoad: Boolean = true
): StateAsyncAction<EmployeeState, EmployeeSegmentation>() {
    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun executeAsync(state: EmployeeState?): Observable<EmployeeSegmentation>? {
        // For example, with forcedLoad false, directory null and inbox present, the second check
        // returns null and no request is made.
        if(!forcedLoad) {
            if(check(state?.segmentation?.directory)) {
                return null
            }
            if(check(state?.segmentation?.inbox)){
                return null
            }
        }

        return NetworkHelper.obsGet(UrlHelper.segmentationUrl(), EmployeeSegmentation::class.java)
    }

    private fun check(input: ArrayList<String>?) : Boolean {
        // Only null counts as not loaded, so an empty list already held in state also suppresses a
        // non-forced load.
        return input != null
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        // A later forced instance is never matched here.
        return after is SyncEmployeeSegmentation && !after.forcedLoad
    }

    override fun applyAsyncChanged(state: EmployeeState?, updated: EmployeeSegmentation?): EmployeeState? {
        return state?.updateSegmentation(updated)
    }
}
