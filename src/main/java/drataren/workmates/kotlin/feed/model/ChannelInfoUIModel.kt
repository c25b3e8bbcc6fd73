package drataren.workmates.kotlin.feed.model

import drataren.workmates.group.model.constants.GroupType

/**
 * Read-only view of the channel's type and the current user's role and posting rights.
 */
class ChannelInfoUIModel(
    /**
     * Channel type
     */
    val type: GroupType,

    /**
     * Included in Channel
     */
    val isIncludeUser: Boolean,

    /**
     * Is admin of the channel
     */
    val isChannelAdmin: Boolean,

    /**
     * Is moderator of the channel
     */
    val isModerator: Boolean,

    val pendingCount: Int,

    /**
     * Allow Post in the channel
     */
    val allowPost: Boolean
)
