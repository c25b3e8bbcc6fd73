/*
 * Sends a GET to the new-hire announce URL for one employee, with an optional author, and turns
 * the reply into a Boolean. The store records that value for the employee through updateNewHire.
 */
package drataren.workmates.kotlin.employee.action

import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncNewHireAnnounceAction(private val employeeId: String, private val authorId: String?) : AsyncAction<EmployeeState, Boolean>(){

    override fun getStore(): StoreBase<EmployeeState> = StoreFactory.getStore(EmployeeStore::class.java)

    override fun executeAsync(): Observable<Boolean> {

        val url = UrlHelper.newHireAnnounceUrl(employeeId, authorId)
        // An unsuccessful response maps to false, and so does a successful body that parseBoolean
        // cannot read, through its default of false.
        return NetworkHelper.obsGet(url).map {res ->
            if (!res.isSuccess) false else StringHelper.parseBoolean(res.data, false) }
    }

    override fun applyAsyncChanged(state: EmployeeState?, updated: Boolean?): EmployeeState? {
        // A null result counts as false, so the flag is always written for a non-null state.
        return state?.updateNewHire(employeeId, updated ?: false)
    }
}
