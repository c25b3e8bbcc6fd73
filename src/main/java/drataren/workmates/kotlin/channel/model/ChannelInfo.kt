/*
 * Serializable holder of a group id, its pending membership, post and comment counts, and the
 * pending member requests.
 */
package drataren.workmates.kotlin.channel.model

import java.io.Serializable

import drataren.workmates.group.model.PendingMemberItem

class ChannelInfo : Serializable {
    var groupId: String? = null
    var membershipRequestCount: Int = 0
    var postRequestCount: Int = 0
    var commentRequestCount: Int = 0
    var pendingPostCount: Int = 0
    var memberRequests: ArrayList<PendingMemberItem>? = null
}
