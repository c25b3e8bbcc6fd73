/*
 * Holds today's total leave count alongside a list of employee ids.
 */
package drataren.workmates.kotlin.home.model

import java.io.Serializable

class TodayLeaveModel : Serializable {
    var todayTotalLeaves = 0
    var todayTopLeaves: List<String>? = null
}
