/*
 * Holds the available kudos points for one employee group.
 */
package drataren.workmates.kotlin.kudos.model

import java.io.Serializable

import drataren.android.framework.database.store.IChanged

class KudosGroupPointModel : Serializable, IChanged {
    var employeeGroupId: String? = null
    var employeeGroupName: String? = null
    var availablePoints = 0
    /**
     * Defaults to zero, unlike KudosBackgroundUIModel, which starts at its creation time.
     */
    override var lastChanged: Long = 0
}
