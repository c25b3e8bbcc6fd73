/*
 * Serializable holder for the ids of the employees to delete.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeeDeleteModel(val employeeIds: List<String>) : Serializable
