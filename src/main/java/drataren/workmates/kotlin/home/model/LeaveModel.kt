/*
 * Groups today's leave entries with the upcoming ones; either list may be null.
 */
package drataren.workmates.kotlin.home.model

import java.io.Serializable

class LeaveModel : Serializable {
    var today: List<LeaveItem>? = null
    var upcoming: List<LeaveTimeModel>? = null
}
