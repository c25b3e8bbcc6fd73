/*
 * Serializable per-group posting state holding a group id, a member type and three restriction
 * values, all nullable and null by default. postRestriction uses the GroupRestriction constant
 * type, while the other two use GroupPostRestriction.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.group.model.constants.GroupRestriction
import drataren.workmates.group.model.constants.MemberType

class GhostWriterChannel : Serializable{
    var id: String? = null
    var postRestriction: GroupRestriction? = null
    var memberType: MemberType? = null
    var localPostRestriction: GroupPostRestriction? = null
    var currentUserPostRestrictionCustomSetting: GroupPostRestriction? = null
}
