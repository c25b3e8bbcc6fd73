/*
 * Reads one employee's detail from SQLite and builds a full People object from it, with the skill
 * ids loaded separately. It starts LoadPeopleAction and UpdatePeopleAction with that object, then
 * sets the detail as the current employee in the employee state.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.models.People
import drataren.workmates.people.store.actions.LoadPeopleAction
import drataren.workmates.people.store.actions.UpdatePeopleAction

class LoadEmployeeAction(private val employeeId: String) : ActionBase<EmployeeState>() {

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        // When no row is found, an empty EmployeeDetail is used, so the steps below always work on
        // a non-null value.
        val employeeDetail: EmployeeDetail = SQLiteHelper.loadEmployeeDetail(employeeId) ?: EmployeeDetail()
        val people = PeopleHelper.createFullPeople(employeeDetail)
        // When the built People has no skills object, the skill ids read here are dropped.
        people.skills?.skillIds = SQLiteHelper.getEmployeeSkill(employeeId)
        LoadPeopleAction(people as People).start()
        UpdatePeopleAction(people).start()

        return state?.updateCurrentEmployee(employeeDetail)
    }
}
