/*
 * Holds one portal as read from the server. Every field may be null, and lastChanged defaults to
 * the creation time in epoch milliseconds.
 */
package drataren.workmates.kotlin.portal.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.task.taskList.models.constants.ApplicationType
import java.util.Date

class PortalModel : IChanged {
    var id: String? = null
    var name: String? = null
    var url: String? = null
    var isEveryOne: Boolean = false
    var createdByEmployeeId: String? = null
    var lastVisitedOn: Date? = null
    var applicationType: ApplicationType? = null

    override var lastChanged: Long = Date().time
}
