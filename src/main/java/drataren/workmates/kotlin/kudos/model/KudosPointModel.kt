/*
 * Holds a points total plus optional per-group point limits.
 */
package drataren.workmates.kotlin.kudos.model

import java.io.Serializable

class KudosPointModel : Serializable {
    var points = 0
    var employeeGroupPointsLimits: List<KudosGroupPointModel>? = null
}
