/*
 * Says whether an employee record can be edited and which named fields are editable or readable.
 * All three stay null until set.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeePermission : Serializable {
    var canEdit: Boolean? = null
    var editableFields: List<String>? = null
    var readableFields: List<String>? = null
}
