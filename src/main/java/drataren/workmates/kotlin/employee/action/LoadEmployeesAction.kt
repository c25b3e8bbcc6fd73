/*
 * Loads the whole employee list from SQLite into the employee state, then passes the loaded map to
 * UpdateTempPeopleAction.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.people.store.actions.UpdateTempPeopleAction

class LoadEmployeesAction : ActionBase<EmployeeState>() {

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        // A null state, or one that is already loaded, is returned unchanged, so a repeated call
        // does not read the database again.
        if(state != null && !state.employeeLoaded) {
            // Any Throwable from the read, the state update or starting the people action makes
            // this return the old state.
            return try {
                val employeeState = state.loadEmployees(SQLiteHelper.loadEmployees())
                UpdateTempPeopleAction(employeeState.employeeMap).start()

                employeeState
            } catch (ex: Throwable) {
                /*No action*/
                state
            }
        }

        return state
    }

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }
}
