/*
 * Describes one employee's leave entry; the id defaults to an empty string, and status and type
 * default to null.
 */
package drataren.workmates.kotlin.home.model

import java.io.Serializable

class LeaveItem : Serializable {
    var employeeId: String = ""
    var status: String? = null
    var timeOffType: String? = null
}
