/*
 * Passes the given SkillModel, which may be null, to the employee state's updateSkillModel at once
 * with no network work. When the state is null it stays null.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.SkillModel
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore

class UpdateSkillAction(private val skillModel: SkillModel?) : ActionBase<EmployeeState>(){

    override fun getStore(): StoreBase<EmployeeState> = StoreFactory.getStore(EmployeeStore::class.java)

    override fun applyChanged(state: EmployeeState?): EmployeeState? {

        return state?.updateSkillModel(skillModel)
    }
}
