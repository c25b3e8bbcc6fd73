/*
 * Fetches the eligible managers for the employee id held in AuthStore and hands them to
 * EmployeeState.updateEligibleManagerIds.
 */
package drataren.workmates.kotlin.employee.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.model.EntityItem
import drataren.workmates.people.models.PeopleManager
import drataren.workmates.shared.business.WebApiUrl

class SyncEligibleManagerAction : AsyncAction<EmployeeState, List<EntityItem>>() {

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun executeAsync(): Observable<List<EntityItem>>? {
        // With no employee id in AuthStore, no request is made.
        val employeeId = AuthStore.instance.employeeId ?: return null
        val url = WebApiUrl.getEligibleManagersUrl(employeeId)
        // The JSON is parsed as PeopleManager objects and passed on as the action's
        // List<EntityItem> result.
        val type = object : TypeToken<List<PeopleManager>>() {}.type

        return NetworkHelper.obsGet(url, type)
    }

    override fun applyAsyncChanged(state: EmployeeState?, updated: List<EntityItem>?): EmployeeState? {
        // A null result is passed to updateEligibleManagerIds as it is, and a null state stays
        // null.
        return state?.updateEligibleManagerIds(updated)
    }
}
