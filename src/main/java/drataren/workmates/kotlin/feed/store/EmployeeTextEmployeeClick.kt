/*
 * A click action that passes the stored employee to action only while the employee is active.
 * Clicks on inactive employees are dropped.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.employee.model.Employee

class EmployeeTextEmployeeClick(private val employee: Employee, private val action: IAction1<Any>) :
    IAction1<Any> {

    override fun call(t: Any) {
        if (employee.isActive) action.call(employee)
    }

}
