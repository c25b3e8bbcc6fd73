/*
 * Describes a kudos badge with its name, predefined message, active flag and last update time.
 */
package drataren.workmates.kotlin.kudos.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase

class KudosBadgeItem : EntityBase<String?>() {
    var updatedOn: Date? = null
    var name: String? = null
    var predefinedMessage: String? = null
    /**
     * Inactive badges are dropped by KudosHelper.obsKudosBadge.
     */
    var isActive = false
}
