/*
 * Serializable set of feed settings: content type, announcement, company and restriction flags,
 * author, feed, shared feed and channel ids, posting targets, a badge and an employee audience.
 */
package drataren.workmates.kotlin.share.params

import java.io.Serializable
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem
import drataren.workmates.social.models.PostingType
import drataren.workmates.social.models.constants.ContentType

class FeedParams : Serializable {
    var contentType: ContentType? = null
    var isAnnouncement = false
    var isCompanyFeed = false
    var hasRestriction = false
    var authorId: String? = null
    var feedId: String? = null
    var shareFeedId: String? = null
    var channelId: String? = null
    /**
     * Maps each posting type to its id list; null means no map was set.
     */
    var posting: HashMap<PostingType, ArrayList<String>>? = null
    var badgeItem: KudosBadgeItem? = null
    /**
     * Nullable Boolean, so null is a third state apart from false.
     */
    var hasEveryone: Boolean? = null
    var employeeIds: ArrayList<String>? = null
}
