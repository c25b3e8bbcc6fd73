/*
 * Pairs an employee id with that employee's account phone and phone-only login flag.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeeExtraModel : Serializable {
    var accountPhone: String? = null
    var hasPhoneLoginOnly: Boolean = false
    var employeeId: String = ""
}
