/*
 * Posts a list of employee ids to the missing-employee endpoint and merges the returned details
 * into the employee store. On a non-empty reply it passes the requested ids to
 * EmployeeHelper.removeMissing, writes the details to SQLite, and converts them into employees
 * added to state. It then starts UpdateTempPeopleAction with the resulting employee map.
 */
package drataren.workmates.kotlin.employee.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.LogHelper
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.people.store.actions.UpdateTempPeopleAction

class SyncMissingEmployeeAction(private val list: List<String>) : AsyncAction<EmployeeState, List<EmployeeDetail>>(){

    override fun getStore(): StoreBase<EmployeeState> = StoreFactory.getStore(EmployeeStore::class.java)

    override fun executeAsync(): Observable<List<EmployeeDetail>>? {
        // An empty id list gives a null Observable, so no request is made.
        return if (list.isEmpty()) null else {
            val json = JsonHelper.serialize(list) ?: ""
            // The request body holds the serialized id array under the key "employeeIds".
            val data = JsonHelper.jsonListString("employeeIds", json)
            val url = UrlHelper.missingEmployeeUrl()
            val type = object : TypeToken<List<EmployeeDetail>>() {}.type
            NetworkHelper.obsPost(url, data, type)
        }
    }

    /**
     * Returns true for any other SyncMissingEmployeeAction, whatever ids it holds.
     */
    override fun sequence(action: ActionBase<*>): Boolean = action is SyncMissingEmployeeAction

    override fun applyAsyncChanged(state: EmployeeState?, updated: List<EmployeeDetail>?): EmployeeState? {
        // A null or empty reply keeps the state unchanged and skips removeMissing and every write
        // below.
        return if (updated.isNullOrEmpty()) state else try {
            EmployeeHelper.removeMissing(list)

            SQLiteHelper.addEmployees(updated)

            val users = updated.map { EmployeeHelper.createEmployee(it) }
            val newState = state?.addEmployees(users)
            // With a null state, newState is null and UpdateTempPeopleAction receives a null map.
            UpdateTempPeopleAction(newState?.employeeMap).start()
            newState
        } catch (t: Throwable) {
            LogHelper.error(t)
            state
        }
    }
}
