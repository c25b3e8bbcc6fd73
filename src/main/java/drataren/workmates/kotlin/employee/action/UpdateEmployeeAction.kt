/*
 * Saves an employee detail to SQLite and replaces the matching Employee in state, all at once with
 * no network call.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper

class UpdateEmployeeAction(private val detail: EmployeeDetail, private val employee: Employee) : ActionBase<EmployeeState>(){

    override fun getStore(): StoreBase<EmployeeState> = StoreFactory.getStore(EmployeeStore::class.java)

    override fun applyChanged(state: EmployeeState?): EmployeeState? {

        // The incoming canUpdateSkill is replaced by the stored record's value, or by false when
        // no record exists. The server copy never sets it here.
        if (detail.id != null){

            val userId = detail.id!!
            val skill = SQLiteHelper.loadEmployeeDetail(userId)?.canUpdateSkill ?: false
            detail.canUpdateSkill = skill
        }

        // Also runs when detail.id is null, in which case the detail is saved with its own
        // canUpdateSkill.
        SQLiteHelper.addEmployee(detail)
        return state?.updateEmployee(employee)
    }
}
