/*
 * Updates the search entry for the given code through updateSearchCode, passing only the code.
 * SearchEmployeeAction starts this from onError, so a failed network search still gets its entry
 * updated.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore

class FinishSearchAction(private val code: Long) : ActionBase<EmployeeState>() {

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        return state?.updateSearchCode(code)
    }
}
