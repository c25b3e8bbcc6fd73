/*
 * Paged form of the leave grouping, with today's and upcoming entries each wrapped in its own page
 * model.
 */
package drataren.workmates.kotlin.home.model

import java.io.Serializable
import drataren.workmates.kotlin.share.model.PagingModel

class PagingLeaveModel : Serializable {
    var today: PagingModel<LeaveItem>? = null
    var upcoming: PagingModel<LeaveTimeModel>? = null
}
