/*
 * Replaces the employee state with a new default EmployeeState. The incoming state is ignored,
 * even when it is null, so nothing from it carries over.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore

class ResetEmployeeAction : ActionBase<EmployeeState>() {

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        return EmployeeState()
    }
}
