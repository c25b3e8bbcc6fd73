/*
 * Entity for a channel: its group header, description, settings, privacy type and post
 * restriction, together with favorite, ownership, membership, following and pending-join flags,
 * the member count and list, the visit, update and last-post dates, and a color id.
 */
package drataren.workmates.kotlin.channel.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.group.model.GroupHeader
import drataren.workmates.group.model.GroupMember
import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.group.model.GroupSetting
import drataren.workmates.group.model.constants.GroupType
import drataren.workmates.group.model.constants.MemberType

class ChannelItem : EntityBase<String>() {
    var header: GroupHeader? = null
    var description: String? = null
    var settings: GroupSetting? = null
    var isFavorite = false
    var memberType: MemberType? = null
    var isOwner = false
    var lastVisitedOn: Date? = null
    var isMember = false
    var isFollowing = false
    var privacyType: GroupType? = null
    var localPostRestriction: GroupPostRestriction? = null
    var isDeleted = false
    /**
     * Kept apart from memberList, which may be null, so neither value is derived from the other.
     */
    var numberOfMembers = 0
    var memberList: List<GroupMember>? = null
    var updatedOn: Date? = null
    var hasPendingRequestToJoin = false
    var lastPostedOn: Date? = null
    var colorId: String? = null

    var name: String? = null
}
