package drataren.workmates.kotlin.home.model

import java.io.Serializable
import java.util.Date

/**
 * One upcoming date of who-is-out-of-office with the leaves on that date.
 */
class LeaveTimeModel : Serializable {
    var date: Date? = null
    var leaves: List<LeaveItem>? = null
}
