/*
 * Serializable posting target: a channel id, three id lists and an admin-or-moderator flag.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.ArrayList

class PostingInfo : Serializable {

    var channelId: String? = null
    /**
     * Id lists start empty and are non-null.
     */
    var locationIds: ArrayList<String> = arrayListOf()
    var divisionIds: ArrayList<String> = arrayListOf()
    var departmentIds: ArrayList<String> = arrayListOf()
    var isChannelAdminOrModerator: Boolean = false
}
