/*
 * Serializable channel tag with the number of posts that carry it.
 */
package drataren.workmates.kotlin.channel.model

import java.io.Serializable

class ChannelTagModel : Serializable {
    var name: String = ""
    var numberOfPosts: Int = 0
}
