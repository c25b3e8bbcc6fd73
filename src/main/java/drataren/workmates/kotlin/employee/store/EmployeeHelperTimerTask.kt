/*
 * Timer callback that switches the EmployeeHelper timer off, then syncs missing employees.
 */
package drataren.workmates.kotlin.employee.store

import java.util.TimerTask

class EmployeeHelperTimerTask : TimerTask() {
    override fun run() {
        EmployeeHelper.toggleTimer(false)
        EmployeeHelper.syncMissingEmployees()
    }
}
