/*
 * Pairs a string-keyed map of channel items with a merged group post restriction; both may be
 * null.
 */
package drataren.workmates.kotlin.feed.model

import java.util.HashMap

import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.kotlin.channel.model.ChannelItem

class PostRestrictModel {

    var channelMap: HashMap<String, ChannelItem>? = null

    var mergeRestrict: GroupPostRestriction? = null
}
