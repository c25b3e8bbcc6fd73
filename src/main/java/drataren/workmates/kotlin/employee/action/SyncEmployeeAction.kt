/*
 * Fetches one employee's extended detail from the web API and folds it into the employee store.
 * executeAsync builds the request from the constructor's id. applyAsyncChanged then stores skills
 * and detail in SQLite and pushes a people record through the people actions. It also replaces the
 * signed-in user when the ids match, and finally swaps the employee into EmployeeState.
 */
package drataren.workmates.kotlin.employee.action

import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.account.action.UpdateCurrentUserAction
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.employee.model.ExtraEmployeeDetail
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.store.actions.LoadPeopleAction
import drataren.workmates.people.store.actions.UpdatePeopleAction
import drataren.workmates.shared.business.WebApiUrl

class SyncEmployeeAction(private val employeeId: String?) : AsyncAction<EmployeeState, ExtraEmployeeDetail>() {
    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun executeAsync(): Observable<ExtraEmployeeDetail>? {
       // A null id yields no Observable, so no request is built.
       return if (employeeId == null) null else NetworkHelper.obsGet(WebApiUrl.getEmployeeByIdUrl(employeeId), ExtraEmployeeDetail::class.java)
    }

    override fun applyAsyncChanged(state: EmployeeState?, updated: ExtraEmployeeDetail?): EmployeeState? {
        updated?.let {
            val employee = EmployeeHelper.getEmployee(updated)
            val fullDetail = EmployeeHelper.getEmployeeDetail(updated)

            if (fullDetail != null) {
                // A response without a skills block is treated as not allowed to update skills.
                fullDetail.canUpdateSkill = updated.skills?.canUpdate ?: false
                // Missing skill ids are passed as an empty list instead of null.
                SQLiteHelper.updateSkill(employee!!.id!!, updated.skills?.skillIds ?: ArrayList())
                SQLiteHelper.addEmployee(fullDetail)
            }

            //Update people
            val people = PeopleHelper.createFullPeople(fullDetail)
            // The skills object is copied from the raw response onto the people record, alongside
            // whatever createFullPeople derived from the detail.
            people.skills = updated.skills
            LoadPeopleAction(people).start()
            UpdatePeopleAction(people).start()

            //Check if this is current user
            val currentEmployee = AuthStore.getInstance().employee
            // Both sides must be known and share an id, so a response for a colleague leaves
            // AuthStore untouched.
            if (currentEmployee != null && employee != null && currentEmployee.id == employee.id) {
                AuthStore.getInstance().employee = employee!!
                UpdateCurrentUserAction(people).start()
            }

            // A null state stays null even when a response arrived.
            return state?.updateEmployee(employee)
        }
        // Reached only when the response is null; the state is returned unchanged.
        return state
    }
}
