/*
 * Fetches the list of action links for one employee and stores it in EmployeeState under that
 * employee's id. A null id builds no request. A newer instance of this action claims precedence
 * over an older one through cancelBefore.
 */
package drataren.workmates.kotlin.employee.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.ActionLink
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncEmployeeLinkAction(private val employeeId: String?): AsyncAction<EmployeeState, ArrayList<ActionLink>>() {
    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun cancelBefore(before: ActionBase<*>): Boolean {
        // This is true for any earlier link sync, whatever its employee id.
        return before is SyncEmployeeLinkAction
    }

    override fun executeAsync(): Observable<ArrayList<ActionLink>>? {
        return if (employeeId == null) null
        else {
            // An anonymous TypeToken is used because ArrayList<ActionLink> loses its element type
            // at runtime, and Gson needs the full parameterized type to build ActionLink items.
            NetworkHelper.obsGet(UrlHelper.actionLinkUrl(employeeId),
                    object : TypeToken<ArrayList<ActionLink>>() {}.type)
        }
    }

    override fun applyAsyncChanged(state: EmployeeState?, updated: ArrayList<ActionLink>?): EmployeeState? {
        // The employee id passed here is the one the request was made for, so the links land on
        // that employee.
        return state?.updateEmployeeAction(employeeId, updated)
    }
}
