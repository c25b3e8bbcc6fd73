/*
 * Six security roles; None is declared first, so its ordinal is zero.
 */
package drataren.workmates.kotlin.employee.model

enum class SecurityRoleType {
    None, HrAdmin, Manager, Employee, HrUser, ItUser
}
