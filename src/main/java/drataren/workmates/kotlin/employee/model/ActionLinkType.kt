/*
 * Names the kinds of employment change that an ActionLink can point to.
 */
package drataren.workmates.kotlin.employee.model

enum class ActionLinkType {
    ChangeStartDate,
    ChangeSalary,
    ChangePosition,
    ChangeEmploymentStatus,
    AddBonus,
    InitiateRehire,
    TerminateEmployee,
    AddCustomHistory,
}
