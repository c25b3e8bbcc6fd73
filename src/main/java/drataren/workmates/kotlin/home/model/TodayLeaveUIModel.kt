/*
 * Turns today's top leave ids into employees through a caller-supplied map, keeping the id order
 * and dropping ids that resolve to null.
 */
package drataren.workmates.kotlin.home.model

import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper

class TodayLeaveUIModel(val item: TodayLeaveModel?) {
    var employeeLeaves: List<Employee>? = null

    fun updateData(map: HashMap<String, Employee>) {
        val list = ArrayList<Employee>()
        val todayTopLeaves = item?.todayTopLeaves
        if (todayTopLeaves != null && !todayTopLeaves.isNullOrEmpty())
            for (id in todayTopLeaves) {
                val employee = EmployeeHelper.getEmployee(id, map) ?: continue
                list.add(employee)
            }
        // Assigned on every call, so a null item or an empty id list yields an empty list rather
        // than null.
        employeeLeaves = list
    }
}
