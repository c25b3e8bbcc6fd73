/*
 * Holds a channel's display state: pending, scheduled and pending-comment counts, role and
 * membership flags, the group type, an id map and the post restriction. It also has a copy method.
 */
package drataren.workmates.kotlin.channel.model

import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.group.model.constants.GroupType

class ChannelInfoModel {
    var pendingCount: Int = 0
    var scheduleCount: Int = 0
    var type: GroupType? = null
    var isAdmin: Boolean = false
    var isCommentingEnabled: Boolean = false
    var pendingCommentCount: Int = 0
    var isMember: Boolean = false
    var isModerator: Boolean = false
    var idMap: HashMap<String, Any?>? = null
    var postRestriction: GroupPostRestriction? = null

    /**
     * The copy is shallow. Counts and flags are duplicated, but idMap and postRestriction are the
     * same references, so entries changed in the clone's map also show in the original.
     */
    fun clone(): ChannelInfoModel {
        val channelInfoModel = ChannelInfoModel()
        channelInfoModel.pendingCount = pendingCount
        channelInfoModel.scheduleCount = scheduleCount
        channelInfoModel.type = type
        channelInfoModel.isAdmin = isAdmin
        channelInfoModel.isCommentingEnabled = isCommentingEnabled
        channelInfoModel.pendingCommentCount = pendingCommentCount
        channelInfoModel.isMember = isMember
        channelInfoModel.isModerator = isModerator
        channelInfoModel.idMap = idMap
        channelInfoModel.postRestriction = postRestriction
        return channelInfoModel
    }
}
