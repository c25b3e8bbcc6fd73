/*
 * Serializable filter criteria: an optional group id, a member type kept as a string, and five id
 * lists for members, positions, divisions, locations and departments, each null by default.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class SearchEmployeeParam : Serializable{
    var groupId : String? = null
    var memberType : String? = null
    var memberIds: List<String>? = null
    var positionIds: List<String>? = null
    var divisionIds: List<String>? = null
    var locationIds: List<String>? = null
    var departmentIds: List<String>? = null
}
