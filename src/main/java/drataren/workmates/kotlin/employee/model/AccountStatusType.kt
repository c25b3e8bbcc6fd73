/*
 * Lists the states an employee account's status can take.
 */
package drataren.workmates.kotlin.employee.model

enum class AccountStatusType {
    Active,
    Inactive,
    PendingActivation,
}
