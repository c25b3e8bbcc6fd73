/*
 * Builds a serializable create or update payload from a FeedItem, doing all its work in the init
 * block. Most fields are copied straight from the item, while the composer fields are flattened
 * out of item.localCreateInfo. The publish date is converted to a UTC server string. Kudos fields
 * are filled only for kudos posts. The privacy type is worked out last from the three visibility
 * arrays. Every field is a public var, so callers can still change the payload after it is built.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.models.PollAnswerModel
import drataren.workmates.social.models.PostingType

/**
 * The item is only read during construction and is not kept as a property.
 */
class CreateFeedModel(item: FeedItem) : Serializable {
    var title: String? = null
    var groupId: String? = null
    var content: String? = null
    var checkin: CheckIn? = null
    var authorId: String? = null
    var newHireId: String? = null
    var feelingType: String? = null
    var coverImageId: String? = null
    var articleDetails: ArticleDetail? = null
    var taggedEmployees: List<String>? = null
    var contentType: String? = null
    var promotedEmployeeId: String? = null
    var isSignatureRequired: Boolean = false
    var isCompanyAnnouncement: Boolean = false
    var coverResourceCropParametersCsv: String? = null
    var coverResourceCropParametersCsvHeaderView: String? = null
    var answers: List<PollAnswerModel>? = null
    var media: List<String>? = null
    var positionId: String? = null
    var attachments: List<String>? = null
    var sharedPostId: String? = null
    var employeeGroupId: String? = null
    var saveAsDraft: Boolean = false
    var visibleForLocationIds: Array<String>? = null
    var visibleForDivisionIds: Array<String>? = null
    var visibleForDepartmentIds: Array<String>? = null
    var publishedDate: String? = null
    var tag: String? = null
    var areCommentsEnabled: Boolean = false
    var notificationSmsText: String? = null
    var notifyAudienceUsingSms: Boolean = false
    var notifyAudienceUsingPush: Boolean = false
    var notifyAudienceUsingEmail: Boolean = false

    var points: Int? = null
    var badgeId: String? = null
    var givenToEmployeeIds: List<String>? = null
    var kudosBackgroundImageId: String? = null
    var kudosBackgroundImageName: String? = null
    var kudosBackgroundTextColor: String? = null
    var kudosBackgroundOverlayColor: String? = null
    var kudosBackgroundCropParameters: String? = null

    var privacyType: String? = null

    init {
        title = item.title
        groupId = item.groupId
        content = item.content
        checkin = item.checkin
        authorId = item.authorId
        newHireId = item.newHireId
        feelingType = item.feelingType
        coverImageId = item.coverImageId
        articleDetails = item.articleDetails
        taggedEmployees = item.taggedEmployees
        // The content type is sent as its toString text, and a null content type stays null.
        contentType = item.contentType?.toString()
        promotedEmployeeId = item.promotedEmployeeId
        isSignatureRequired = item.isSignatureRequired
        isCompanyAnnouncement = item.isCompanyAnnouncement
        coverResourceCropParametersCsv = item.coverResourceCropParametersCsv
        coverResourceCropParametersCsvHeaderView = item.coverResourceCropParametersCsvHeaderView
        // When localCreateInfo is null, every field read from it through a safe call stays null.
        answers = item.localCreateInfo?.answers
        media = item.localCreateInfo?.resourceIds
        positionId = item.localCreateInfo?.positionId
        attachments = item.localCreateInfo?.fileResIds
        sharedPostId = item.localCreateInfo?.sharedPostId
        employeeGroupId = item.localCreateInfo?.employeeGroupId
        // The draft flag falls back to false when localCreateInfo or its saveAsDraft is null.
        saveAsDraft = item.localCreateInfo?.saveAsDraft ?: false
        visibleForLocationIds = item.localCreateInfo?.visibleForLocationIds
        visibleForDivisionIds = item.localCreateInfo?.visibleForDivisionIds
        visibleForDepartmentIds = item.localCreateInfo?.visibleForDepartmentIds
        // The date is converted to UTC before formatting, and publishedDate stays null when no
        // date was set.
        item.localCreateInfo?.publishedDate?.let { dt ->
            publishedDate = DateHelper.toServerFormatWithFraction(DateHelper.toUTC(dt))
        }
        // The tag is copied only for items with a null id, so an item that already has an id sends
        // a null tag.
        if (item.id == null) tag = item.localCreateInfo?.tag
        areCommentsEnabled = item.areCommentsEnabled
        notificationSmsText = item.notificationSmsText
        notifyAudienceUsingSms = item.notifyAudienceUsingSms
        notifyAudienceUsingPush = item.notifyAudienceUsingPush
        notifyAudienceUsingEmail = item.notifyAudienceUsingEmail

        // For any other content type, the kudos fields keep their null defaults, and badgeId is
        // also null when the item has no badge.
        if (item.contentType == ContentType.KudosPost) {
            points = item.points
            badgeId = item.badge?.id
            givenToEmployeeIds = item.givenToEmployeeIds
            kudosBackgroundImageId = item.kudosBackgroundImageId
            kudosBackgroundImageName = item.kudosBackgroundImageName
            kudosBackgroundTextColor = item.kudosBackgroundTextColor
            kudosBackgroundOverlayColor = item.kudosBackgroundOverlayColor
            kudosBackgroundCropParameters = item.kudosBackgroundCropParameters
        }

        // Visibility only counts as restricted when at least one array has elements, because a
        // null array and an empty array are treated the same way.
        if (visibleForLocationIds.isNullOrEmpty()
            && visibleForDivisionIds.isNullOrEmpty()
            && visibleForDepartmentIds.isNullOrEmpty()
        ) {
            // With no restriction, the payload carries the EVERYONE privacy value.
            privacyType = SocialItemHelper.getPostPrivacy(PostingType.EVERYONE)
        } else {
            // Comma-separated list of the restricted audiences
            val privacyBuilder = StringBuilder()
            // The output follows a fixed order: location, then division, then department.
            if (!visibleForLocationIds.isNullOrEmpty()) {
                privacyBuilder.append(SocialItemHelper.getPostPrivacy(PostingType.LOCATION))
            }

            if (!visibleForDivisionIds.isNullOrEmpty()) {
                // A comma is added only when something is already in the builder, so there is
                // never a leading comma. For example, if only location and department are set, the
                // result is the LOCATION value, a comma, then the DEPARTMENT value.
                if (privacyBuilder.isNotEmpty()) privacyBuilder.append(",")
                privacyBuilder.append(SocialItemHelper.getPostPrivacy(PostingType.DIVISION))
            }

            if (!visibleForDepartmentIds.isNullOrEmpty()) {
                if (privacyBuilder.isNotEmpty()) privacyBuilder.append(",")
                privacyBuilder.append(SocialItemHelper.getPostPrivacy(PostingType.DEPARTMENT))
            }

            privacyType = privacyBuilder.toString()
        }
    }
}
