/*
 * Lists the kinds of action that can be taken on an employee.
 */
package drataren.workmates.kotlin.employee.model

enum class EmployeeActionType {
    NEW_HIRE, //1
    EDIT_PROFILE,       //2
    VIEW_PROFILE,       //3
    REPORT_USER,        //4
    DEACTIVATE_USER     //5
}
