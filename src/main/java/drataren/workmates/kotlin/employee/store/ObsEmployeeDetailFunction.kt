/*
 * Loads the detail for the constructor's id through SQLiteHelper. When the loader returns null, a
 * new empty EmployeeDetail is returned instead.
 */
package drataren.workmates.kotlin.employee.store

import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.share.helper.SQLiteHelper

internal class ObsEmployeeDetailFunction(private val id:String?) : Function1<EmployeeState, EmployeeDetail> {
    override fun invoke(it: EmployeeState): EmployeeDetail {
        return SQLiteHelper.loadEmployeeDetail(id) ?: EmployeeDetail()
    }
}
