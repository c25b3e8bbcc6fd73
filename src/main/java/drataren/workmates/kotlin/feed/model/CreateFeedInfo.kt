/*
 * Collects the settings of a feed post, such as author group, media, poll answers, attachments,
 * publish date, draft and approval flags. updatePolicy fills both the per-type visible-for id
 * arrays and the privacyType string from one map.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.shared.utilities.CollectionHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.models.PollAnswerModel
import drataren.workmates.social.models.PostingType

class CreateFeedInfo : Serializable {
    var employeeGroupId: String? = null
    var positionId: String? = null
    var employeeName: String? = null
    var tag: String? = null
    var privacyType: String? = null
    var resourceIds: ArrayList<String>? = null
    var pictures: ArrayList<ApiFileInfo>? = null
    var mediaMap: HashMap<String, ApiFileInfo>? = null
    var coverImage: ApiFileInfo? = null

    var answers: ArrayList<PollAnswerModel>? = null
    var attachments: ArrayList<ApiFileInfo>? = null

    var visibleForLocationIds: Array<String>? = null
    var visibleForDivisionIds: Array<String>? = null
    var visibleForDepartmentIds: Array<String>? = null

    var publishedDate: Date? = null
    var sharedPostId: String? = null
    var fileResIds: ArrayList<String>? = null
    var saveAsDraft: Boolean = false
    var mustApproved: Boolean = false

    // Without policies the post is visible to everyone
    fun updatePolicy(policies: Map<PostingType, ArrayList<String>>?) {
        // A null or empty map also leaves the three visible-for arrays as they were.
        if (policies.isNullOrEmpty()) {
            this.privacyType = SocialItemHelper.getPostPrivacy(PostingType.EVERYONE)
        } else {
            val builder = StringBuilder()
            for ((key, value) in policies) {
                // An empty id list stores null rather than an empty array, but its type still goes
                // into privacyType.
                val resIds = if (CollectionHelper.isEmpty(value)) {
                    null
                } else {
                    value.toTypedArray()
                }
                // Other posting types set no id array but still add their privacy string.
                when (key) {
                    PostingType.LOCATION -> visibleForLocationIds = resIds
                    PostingType.DIVISION -> visibleForDivisionIds = resIds
                    PostingType.DEPARTMENT -> visibleForDepartmentIds = resIds
                    else -> {}
                }
                // With LOCATION then DEPARTMENT, this gives both privacy strings joined by one
                // comma, in the map's iteration order.
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(SocialItemHelper.getPostPrivacy(key))
            }
            this.privacyType = builder.toString()
        }
    }
}
