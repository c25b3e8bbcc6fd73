/*
 * Merges a batch of employees into the employee state through EmployeeState.addEmployees, along
 * with a reference id and last-update date. It then starts UpdateTempPeopleAction with the
 * resulting employee map, so the people store gets the same records.
 */
package drataren.workmates.kotlin.employee.action

import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.people.store.actions.UpdateTempPeopleAction

class AddEmployeeAction(private val list: List<Employee>,
                        private val lastUpdate: Date?,
                        private val refId: String?)
    : ActionBase<EmployeeState>() {

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        val employeeState = state?.addEmployees(list, refId, lastUpdate)
        // This still runs when the incoming state is null; in that case a null map is passed on.
        UpdateTempPeopleAction(employeeState?.employeeMap).start()

        return employeeState
    }

}
