/*
 * Links an employee id, which defaults to an empty string, to a nullable position id.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class PositionModel : Serializable{
    var positionId : String? = null
    var employeeId : String = ""
}
