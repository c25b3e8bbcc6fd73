/*
 * Removes the search entry for the given code from the employee state through deleteSearchCode. A
 * null state is returned as null, and nothing else is touched.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore

class DeleteSearchAction(private val code: Long) : ActionBase<EmployeeState>() {

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        // The new state comes from deleteSearchCode alone.
        return state?.deleteSearchCode(code)
    }
}
