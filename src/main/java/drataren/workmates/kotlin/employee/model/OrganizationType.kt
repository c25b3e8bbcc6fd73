/*
 * Four organization categories, named like the four organization id lists in SearchEmployeeParam.
 */
package drataren.workmates.kotlin.employee.model

enum class OrganizationType {
    LOCATION, DIVISION, DEPARTMENT, POSITION
}
