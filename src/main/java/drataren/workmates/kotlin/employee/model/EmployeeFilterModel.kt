/*
 * Holds display names for the four filter categories, and each may be null.
 */
package drataren.workmates.kotlin.employee.model

class EmployeeFilterModel(val locationName: String?, val divisionName: String?,
                          val positionName: String?, val departmentName: String?)
