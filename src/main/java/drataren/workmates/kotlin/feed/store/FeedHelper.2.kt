package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.feed.model.AnnouncementFilter
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.ui.dialog.AnnouncementStatusDialog
import drataren.workmates.kotlin.feed.ui.dialog.AnnouncementTypeDialog
import drataren.workmates.kotlin.feed.ui.dialog.CreatedByFilterDialog
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.SocialHelper
import drataren.workmates.kotlin.share.model.ActionModel
import drataren.workmates.kotlin.share.model.ChangeModel
import drataren.workmates.kotlin.share.span.TextClickableSpan
import drataren.workmates.social.models.constants.FilterPostType
import drataren.workmates.social.models.constants.PeoplePostType

// Builds the sub-text of a feed item, styles feed text and filters feed items and announcements.
class FeedHelper {

    /**
     * Builds the "author is feeling X with tags at location" line. The variant is chosen by
     * feeling, tag count and check-in. With no feeling, no tags and no check-in, the result is an
     * empty string.
     */
    fun getSubText(ctx: Context, model: FeedUIModel, hasPrefix: Boolean, hasFeeling: Boolean,
                   hasCheckIn: Boolean, tagSize: Int): String {
        // With hasPrefix the author is shown elsewhere, so the template gets an empty name and
        // value instead.
        var authorModel = if (hasPrefix) ActionModel("") else
            LocalizeHelper.employeeAction(ctx, model.author)

        val subText = when {
            hasFeeling -> {
                val feeling = getFellingText(ctx, StringHelper.toLowerCase(model.feed.feelingType))
                if (tagSize > 0) {
                    // Only the first two tagged employees are read. tagSize must not exceed
                    // model.tagEmployees.size, or indexing fails.
                    val tagModel2 = if (tagSize < 2) ActionModel("") else
                        LocalizeHelper.employeeAction(ctx, model.tagEmployees[1])
                    val tagModel1 = LocalizeHelper.employeeAction(ctx, model.tagEmployees[0])

                    when {
                        hasCheckIn -> {
                            // A missing check-in or place name becomes an empty location rather
                            // than null.
                            val locationText = model.feed?.checkin?.name ?: ""
                            when (tagSize) {
                                1 -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_felling_icon_with_tag_at_location),
                                    authorModel.text, authorModel.value,
                                    feeling,
                                    tagModel1.text, tagModel1.value, locationText)
                                2 -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_feeling_icon_with_tag_and_tag_at_location),
                                    authorModel.text, authorModel.value,
                                    feeling,
                                    tagModel1.text, tagModel1.value,
                                    tagModel2.text, tagModel2.value, locationText)
                                else -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_feeling_icon_with_tag_and_others_at_location),
                                    authorModel.text, authorModel.value,
                                    feeling,
                                    tagModel1.text, tagModel1.value,
                                    tagSize - 1, LocalizeHelper.employeeOtherAction(), locationText)
                            }
                        }
                        else -> {
                            when (tagSize) {
                                1 -> String.format(ShareHelper.getString(ctx, R.string.name_is_feeling_icon_with_tag),
                                        authorModel.text,
                                        authorModel.value,
                                        feeling,
                                        tagModel1.text,
                                        tagModel1.value)
                                2 -> String.format(ShareHelper.getString(ctx, R.string.name_is_feeling_icon_with_tag_and_tag),
                                        authorModel.text,
                                        authorModel.value,
                                        feeling,
                                        tagModel1.text,
                                        tagModel1.value,
                                        tagModel2.text,
                                        tagModel2.value)
                                else -> String.format(ShareHelper.getString(ctx, R.string.name_is_feeling_icon_with_tag_and_others),
                                        authorModel.text,
                                        authorModel.value,
                                        feeling,
                                        tagModel1.text,
                                        tagModel1.value,
                                        tagSize - 1,
                                        LocalizeHelper.employeeOtherAction())
                            }
                        }
                    }
                } else {
                    if (hasCheckIn) {
                        LocalizeHelper.strFormat(
                            ShareHelper.getString(ctx, R.string.name_is_feeling_icon_at_location),
                            authorModel.text, authorModel.value,
                            feeling,
                            model.feed?.checkin?.name ?: "")
                    } else {
                        LocalizeHelper.strFormat(
                            ShareHelper.getString(ctx, R.string.name_is_feeling_icon),
                            authorModel.text, authorModel.value,
                            feeling)
                    }
                }
            }
            else -> {
                if (tagSize > 0) {
                    val tagModel2 = if (tagSize < 2) ActionModel("") else LocalizeHelper
                            .employeeAction(ctx, model.tagEmployees[1])
                    val tagModel1 = LocalizeHelper.employeeAction(ctx, model.tagEmployees[0])
                    when {
                        hasCheckIn -> {
                            val locationText = model.feed.checkin?.name ?: ""
                            when (tagSize) {
                                1 -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_with_tag_at_location),
                                    authorModel.text, authorModel.value, tagModel1.text, tagModel1.value, locationText)
                                2 -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_with_tag_and_tag_at_location),
                                    authorModel.text, authorModel.value,
                                    tagModel1.text, tagModel1.value,
                                    tagModel2.text, tagModel2.value, locationText)
                                else -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_with_tag_and_others_at_location),
                                    authorModel.text, authorModel.value,
                                    tagModel1.text, tagModel1.value,
                                    tagSize - 1, LocalizeHelper.employeeOtherAction(), locationText)
                            }
                        }
                        else -> {
                            when (tagSize) {
                                1 -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_with_tag),
                                    authorModel.text, authorModel.value, tagModel1.text, tagModel1.value)
                                2 -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_with_tag_and_tag),
                                    authorModel.text, authorModel.value,
                                    tagModel1.text, tagModel1.value,
                                    tagModel2.text, tagModel2.value)
                                else -> LocalizeHelper.strFormat(
                                    ShareHelper.getString(ctx, R.string.name_is_with_tag_and_others),
                                    authorModel.text, authorModel.value,
                                    tagModel1.text, tagModel1.value,
                                    tagSize - 1, LocalizeHelper.employeeOtherAction())
                            }
                        }
                    }
                } else {
                    when {
                        hasCheckIn -> LocalizeHelper.strFormat(
                            ShareHelper.getString(ctx, R.string.name_is_at_location),
                            authorModel.text, authorModel.value,
                            model.feed?.checkin?.name ?: "")
                        else -> ""
                    }
                }
            }
        }
        return subText
    }

    /**
     * Returns null for null text; otherwise the whole text becomes one bold, clickable link. If
     * textColor is null, the primary text color is used.
     */
    fun feedText(context: Context, text: String?, groupId: String?, postId: String?, textColor: Int? = null): SpannableString? {
        if (text == null) return null
        val span = SpannableString(text)
        val linkColor: Int = textColor
                ?: ShareHelper.getColor(context, R.color.text_primary_color)
        // A click opens the post when postId is set, and otherwise opens only the group.
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join the link, while text
        // appended at the end stays outside it.
        span.setSpan(TextClickableSpan(linkColor, Typeface.DEFAULT_BOLD, IAction1<View> {
            if (postId != null) SocialHelper.navigate(context, groupId, null, null, null, postId, true)
            else SocialHelper.navigate(context, groupId)
        }), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * Placeholder item with a synthetic id, for example 3 gives "feed_item_3". Only the id is set.
     */
    internal fun emptyItem(id: Int): FeedItem {
        val item = FeedItem()
        item.id = "feed_item_" + id
        return item
    }

    /**
     * Actions are enabled for non-shared posts, for shares whose original the current employee may
     * see, or when any delete, update, analytics or comment-setting permission is granted.
     */
    private fun enableFeedAction(feedItem: FeedItem): Boolean {
        return feedItem.sharedPost == null || feedItem.sharedPost?.isCurrentEmployeeAudience == true
                || feedItem.postPermissions?.canDelete == true
                || feedItem.postPermissions?.canUpdate == true
                || feedItem.postPermissions?.canViewAnalytic == true
                || feedItem.settingsPermissions?.canUpdateAreCommentsEnabledSetting == true
    }

    /**
     * Returns a copy, so the caller's map is never changed. Items with a null id are skipped, and
     * a later item with the same id replaces an earlier one.
     */
    private fun updateSource(source: HashMap<String, FeedItem>, items: Collection<FeedItem>): HashMap<String, FeedItem> {
        val newSource = HashMap(source)
        items.forEach {
            val key = it.id
            if (key != null) newSource[key] = it
        }
        return newSource
    }

    /**
     * A null change returns the same map instance, not a copy. Otherwise adds, then updates, then
     * deletes on a copy. An id that is both added and deleted ends up removed.
     */
    private fun updateDetect(source: HashMap<String, FeedItem>, changeModel: ChangeModel<FeedItem>?): HashMap<String, FeedItem> {
        if (changeModel == null) return source
        val newSource = HashMap(source)
        if (!CollectionHelper.isEmpty(changeModel.added)) {
            changeModel.added!!.forEach {
                val key = it.id
                if (key != null) newSource[key] = it
            }
        }
        if (!CollectionHelper.isEmpty(changeModel.updated)) {
            changeModel.updated!!.forEach {
                val key = it.id
                if (key != null) newSource[key] = it
            }
        }
        if (!CollectionHelper.isEmpty(changeModel.deleted)) {
            changeModel.deleted!!.forEach {
                // Deleted entries are map keys (ids), not FeedItem objects.
                newSource.remove(it)
            }
        }
        return newSource
    }

    /**
     * With no scope and no post-type names every item passes. Otherwise the item must pass both
     * the scope and the post-type check.
     */
    private fun filterFeedModel(model: FeedUIModel, employee: Employee?, scopeTypeNames: List<String>, postTypeNames: List<String>): Boolean {
        if (scopeTypeNames.isEmpty() && postTypeNames.isEmpty()) return true
        val item = model.feed
        // The last listed scope decides the scope result.
        var passByScope = true
        for (type in scopeTypeNames) {
            passByScope = when (type) {
                PeoplePostType.MyPosts.toString() -> StringHelper.equals(employee?.id, model.author?.id) || StringHelper.equals(employee?.id, model.ghostWriter?.id)
                PeoplePostType.MyDirectReports.toString() -> StringHelper.equals(employee?.id, model.author?.managerId)
                PeoplePostType.MyLocation.toString() -> StringHelper.equals(employee?.locationId, model.author?.locationId)
                PeoplePostType.MyDivision.toString() -> StringHelper.equals(employee?.divisionId, model.author?.divisionId)
                PeoplePostType.MyDepartment.toString() -> StringHelper.equals(employee?.departmentId, model.author?.departmentId)
                else -> false
            }
        }
        var passByPostType = true
        // Post types are alternatives: the first matching type ends the loop, so any one match is
        // enough.
        for (type in postTypeNames) {
            passByPostType = when (type) {
                // Any post with at least one media entry counts as a photo post, whatever its
                // content type.
                FilterPostType.Photos.toString() -> item.media != null && item.media!!.isNotEmpty()
                FilterPostType.Polls.toString() -> item.contentType == ContentType.PollPost
                FilterPostType.Kudos.toString() -> item.contentType == ContentType.KudosPost
                FilterPostType.PagePosts.toString() -> item.contentType == ContentType.PagePost
                FilterPostType.Birthdays.toString() -> item.contentType == ContentType.BirthdayPost
                FilterPostType.Promotion.toString() -> item.contentType == ContentType.PromotionPost
                FilterPostType.Events.toString() -> item.contentType == ContentType.CompanyEventPost
                FilterPostType.Advocacies.toString() -> item.contentType == ContentType.AdvocacyPost
                FilterPostType.Spotlights.toString() -> item.contentType == ContentType.SpotlightPost
                FilterPostType.RecentHires.toString() -> item.contentType == ContentType.AnnounceHirePost
                FilterPostType.Anniversaries.toString() -> item.contentType == ContentType.WorkAnniversaryPost
                // Company announcements are excluded here even when they are plain text posts.
                FilterPostType.SimplePosts.toString() -> item.contentType == ContentType.TextPost && !item.isCompanyAnnouncement
                // Advocacy posts are left out even when marked as company announcements.
                FilterPostType.Announcements.toString() -> item.isCompanyAnnouncement && item.contentType != ContentType.AdvocacyPost
                FilterPostType.Status.toString() -> item.contentType == ContentType.AvailabilityStatusPost || item.contentType == ContentType.LeaveRequestPost
                else -> false
            }
            if (passByPostType) break
        }
        return passByScope && passByPostType
    }

    /**
     * Applies the author, status and type filters in turn. Each filter runs only while the item
     * still passes, and a null filter field imposes no constraint.
     */
    private fun filterAnnouncementFeed(item: FeedItem, employee: Employee?, author: Employee?, filter: AnnouncementFilter): Boolean {
        var pass = true
        if (filter.author != null)
            // OWNED_BY_ME rejects items whose author differs from the employee. NOT_OWNED_BY_ME
            // rejects items authored by the employee. Any other value passes.
            pass = !(filter.author == CreatedByFilterDialog.CreateByType.OWNED_BY_ME.typeName && !StringHelper.equals(employee?.id, author?.id)
                    || filter.author == CreatedByFilterDialog.CreateByType.NOT_OWNED_BY_ME.typeName && StringHelper.equals(employee?.id, author?.id))
        if (pass && filter.publishedStatus != null) {
            pass = when (filter.publishedStatus) {
                // Scheduled means not yet published but with a publish date set.
                AnnouncementStatusDialog.StatusType.SCHEDULED.typeName -> !item.isPublished && item.publishedDate != null
                AnnouncementStatusDialog.StatusType.DRAFT.typeName -> item.isDraft
                AnnouncementStatusDialog.StatusType.PUBLISHED.typeName -> item.isPublished
                else -> true
            }
        }
        if (pass && filter.announcementType != null) {
            pass = when (filter.announcementType) {
                AnnouncementTypeDialog.AnnounceType.MANDATORY_READ.typeName -> item.contentType == ContentType.MandatoryReadPost
                // Any content type other than a mandatory-read post counts as non-mandatory.
                AnnouncementTypeDialog.AnnounceType.NON_MANDATORY_READ.typeName -> item.contentType != ContentType.MandatoryReadPost
                else -> true
            }
        }
        return pass
    }

}
