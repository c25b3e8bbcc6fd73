/*
 * Pairs an employee id with an availability flag, serializable as a unit.
 */
package drataren.workmates.kotlin.channel.model

import java.io.Serializable

class CheckMemberModel : Serializable {
    var employeeId: String = ""
    var available: Boolean = false
}
