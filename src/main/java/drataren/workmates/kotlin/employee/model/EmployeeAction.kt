/*
 * Flags for the account administration actions allowed on an employee. Each starts false, so an
 * action is off until it is set to true.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeeAction : Serializable {
    var canChangeAccountStatus: Boolean = false
    var canChangeSecurityProfile: Boolean = false
    var canEditAccountInfo: Boolean = false
    var canResendActivationEmail: Boolean = false
    var canResetPassword: Boolean = false
}
