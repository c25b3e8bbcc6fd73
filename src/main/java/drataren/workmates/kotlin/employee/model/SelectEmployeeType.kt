/*
 * Three employee selection modes: all, transfer point and new hire.
 */
package drataren.workmates.kotlin.employee.model

enum class SelectEmployeeType {
    ALL, TRANSFER_POINT, NEW_HIRE
}
