package drataren.workmates.kotlin.feed.store

import android.content.Context
import kotlin.text.indexOf
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.AnimationType
import drataren.workmates.kotlin.feed.model.ArticleDetail
import drataren.workmates.kotlin.feed.model.ArticleType
import drataren.workmates.kotlin.feed.model.CheckIn
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.LeaveType
import drataren.workmates.kotlin.feed.model.MentionModel
import drataren.workmates.kotlin.feed.model.PollAnswer
import drataren.workmates.kotlin.feed.model.PollDetail
import drataren.workmates.kotlin.feed.model.Reaction
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.social.models.api.ApiSocialItem
import drataren.workmates.social.models.constants.LeaveStatusType
import java.util.ArrayList

/**
 * Stateless helper that maps API social items to feed models and resolves status icons and feeling
 * labels.
 */
class FeedHelper
{
    // Converts an API post into a FeedItem and returns null for a null input. Nested objects
    // (badge, check-in, poll, article, reactions) are rebuilt as feed-model objects, while the
    // remaining fields are assigned as they come.
    fun createFeedItem(item: ApiSocialItem?): FeedItem?
    {
        if (item == null)
        {
            return null
        }

        val feedItem = FeedItem()
        feedItem.id = item.id
        feedItem.tag = item.tag
        feedItem.title = item.title
        feedItem.groupId = item.groupId
        feedItem.content = item.content
        feedItem.authorId = item.authorId
        feedItem.newHireId = item.newHireId
        feedItem.signature = item.signature
        feedItem.isPending = item.isPending
        feedItem.isFavorite = item.isFavorite
        feedItem.feelingType = item.feelingType
        feedItem.privacyType = item.privacyType
        feedItem.coverImageId = item.coverImageId
        feedItem.isPostEdited = item.isPostEdited
        feedItem.socialPageId = item.socialPageId
        feedItem.ghostwriterId = item.ghostwriterId
        feedItem.givenByEmployeeId = item.givenByEmployeeId
        feedItem.promotedEmployeeId = item.promotedEmployeeId
        feedItem.givenToEmployeeIds = item.givenToEmployeeIds
        feedItem.notificationSmsText = item.notificationSmsText
        feedItem.weatherAlertBundleId = item.weatherAlertBundleId
        feedItem.weatherAlertFeatureId = item.weatherAlertFeatureId
        feedItem.isCompanyAnnouncement = item.isCompanyAnnouncement
        feedItem.notifyAudienceUsingSms = item.notifyAudienceUsingSms
        feedItem.notifyAudienceUsingPush = item.notifyAudienceUsingPush
        feedItem.notifyAudienceUsingEmail = item.notifyAudienceUsingEmail
        feedItem.timeOffAvailabilityStatus = item.timeOffAvailabilityStatus
        feedItem.hasKudosWaitingForApproval = item.hasKudosWaitingForApproval
        feedItem.coverResourceCropParametersCsv = item.coverResourceCropParametersCsv
        feedItem.coverResourceCropParametersCsvHeaderView = item.coverResourceCropParametersCsvHeaderView
        // A null status stays null. Any other value not listed here becomes Available, so a status
        // this mapping does not know shows as available rather than as missing.
        feedItem.status = when (item.status)
        {
            null -> null
            LeaveStatusType.Sick -> LeaveType.Sick
            LeaveStatusType.Remote -> LeaveType.Remote
            LeaveStatusType.Parental -> LeaveType.Parental
            LeaveStatusType.Vacation -> LeaveType.Vacation
            LeaveStatusType.OutOfOffice -> LeaveType.OutOfOffice
            LeaveStatusType.BusinessTrip -> LeaveType.BusinessTrip
            else -> LeaveType.Available
        }
        // The same rule applies here: null stays null, and unknown content types fall back to
        // TextPost so the item still renders as a plain post.
        feedItem.contentType = when (item.contentType)
        {
            null -> null
            drataren.workmates.social.models.constants.ContentType.AvailabilityStatusPost -> ContentType.AvailabilityStatusPost
            drataren.workmates.social.models.constants.ContentType.WorkAnniversaryPost -> ContentType.WorkAnniversaryPost
            drataren.workmates.social.models.constants.ContentType.BirthdayPost -> ContentType.BirthdayPost
            drataren.workmates.social.models.constants.ContentType.CompanyEventPost -> ContentType.CompanyEventPost
            drataren.workmates.social.models.constants.ContentType.AnnounceHirePost -> ContentType.AnnounceHirePost
            drataren.workmates.social.models.constants.ContentType.KudosPost -> ContentType.KudosPost
            drataren.workmates.social.models.constants.ContentType.SpotlightPost -> ContentType.SpotlightPost
            drataren.workmates.social.models.constants.ContentType.LeaveRequestPost -> ContentType.LeaveRequestPost
            drataren.workmates.social.models.constants.ContentType.AdvocacyPost -> ContentType.AdvocacyPost
            drataren.workmates.social.models.constants.ContentType.PollPost -> ContentType.PollPost
            drataren.workmates.social.models.constants.ContentType.PagePost -> ContentType.PagePost
            drataren.workmates.social.models.constants.ContentType.PromotionPost -> ContentType.PromotionPost
            drataren.workmates.social.models.constants.ContentType.MandatoryReadPost -> ContentType.MandatoryReadPost
            else -> ContentType.TextPost
        }
        // Unlike status and content type, an unknown animation maps to null, which is the same
        // result as having no animation.
        feedItem.animation = when (item.animation)
        {
            drataren.workmates.social.models.constants.AnimationType.Lion -> AnimationType.Lion
            drataren.workmates.social.models.constants.AnimationType.Shark -> AnimationType.Shark
            drataren.workmates.social.models.constants.AnimationType.Quokka -> AnimationType.Quokka
            drataren.workmates.social.models.constants.AnimationType.RedPanda -> AnimationType.RedPanda
            else -> null
        }
        feedItem.points = item.points
        feedItem.totalReactionCount = item.totalReactionCount
        feedItem.numberOfAnniversaryYears = item.numberOfAnniversaryYears
        feedItem.isAcknowledged = item.isAcknowledged
        feedItem.canApprovePending = item.canApprovePending
        feedItem.isStatusNowActive = item.isStatusNowActive
        feedItem.areCommentsEnabled = item.areCommentsEnabled
        feedItem.isSignatureRequired = item.isSignatureRequired
        feedItem.hasAnnouncementBeenRead = item.hasAnnouncementBeenRead
        feedItem.isCurrentEmployeeAudience = item.isCurrentEmployeeAudience
        // Server times are UTC. Every date field is shifted to local time here, so FeedItem dates
        // are already local.
        feedItem.createdOn = DateTimeHelper.utcToLocal(item.createdOn)
        feedItem.leavingOn = DateTimeHelper.utcToLocal(item.leavingOn)
        feedItem.pinnedDate = DateTimeHelper.utcToLocal(item.pinnedDate)
        feedItem.returningOn = DateTimeHelper.utcToLocal(item.returningOn)
        feedItem.publishedDate = DateTimeHelper.utcToLocal(item.publishedDate)
        feedItem.acknowledgedOn = DateTimeHelper.utcToLocal(item.acknowledgedOn)
        feedItem.favoriteCreatedOn = DateTimeHelper.utcToLocal(item.favoriteCreatedOn)
        // Only the badge's id, name and predefinedMessage are carried over.
        if (item.badge != null)
        {
            feedItem.badge = KudosBadgeItem()
            feedItem.badge?.id = item.badge.id
            feedItem.badge?.name = item.badge.name
            feedItem.badge?.predefinedMessage = item.badge.predefinedMessage
        }
        if (item.checkin != null)
        {
            feedItem.checkin = CheckIn()
            feedItem.checkin?.name = item.checkin.name
            feedItem.checkin?.rating = item.checkin.rating
            feedItem.checkin?.address = item.checkin.address
            feedItem.checkin?.latitude = item.checkin.latitude
            feedItem.checkin?.longitude = item.checkin.longitude
        }
        if (item.pollDetails != null)
        {
            // The answers list is attached before it is filled. pollDetails therefore always has a
            // non-null list, which is empty when the server sends no answers. Answers keep the
            // server order; sortIndex is copied but not used for ordering here.
            val answers = ArrayList<PollAnswer>()
            feedItem.pollDetails = PollDetail()
            feedItem.pollDetails?.answers = answers
            if (item.pollDetails.answers != null)
            {
                for (answerItem in item.pollDetails.answers)
                {
                    val answer = PollAnswer()
                    answer.id = answerItem.id
                    answer.content = answerItem.content
                    answer.sortIndex = answerItem.sortIndex
                    answer.numberOfVotes = answerItem.numberOfVotes
                    answer.isLoggedInUserVoted = answerItem.isLoggedInUserVoted

                    answers.add(answer)
                }
            }
        }
        if (item.articleDetails != null)
        {
            val articleDetail = ArticleDetail()
            val type = item.articleDetails.type
            feedItem.articleDetails = articleDetail
            articleDetail.title = item.articleDetails.title
            articleDetail.summary = item.articleDetails.summary
            articleDetail.imageUrl = item.articleDetails.imageUrl
            articleDetail.articleUrl = item.articleDetails.articleUrl
            articleDetail.imageWidth = item.articleDetails.imageWidth
            articleDetail.imageHeight = item.articleDetails.imageHeight
            // parseResult is stored in its string form, and a null value stays null.
            articleDetail.parseResult = item.articleDetails.parseResult?.toString()
            articleDetail.type = if (type != null)
            {
                // This when is used as an expression and has no else branch. Adding a value to
                // AttachmentType therefore stops compilation until that value is mapped here.
                when (type)
                {
                    drataren.workmates.social.models.ArticleDetails.AttachmentType.Website -> ArticleType.Website
                    drataren.workmates.social.models.ArticleDetails.AttachmentType.Image -> ArticleType.Image
                    drataren.workmates.social.models.ArticleDetails.AttachmentType.YoutubeVideo -> ArticleType.YoutubeVideo
                    drataren.workmates.social.models.ArticleDetails.AttachmentType.VimeoVideo -> ArticleType.VimeoVideo
                    drataren.workmates.social.models.ArticleDetails.AttachmentType.VevoVideo -> ArticleType.VevoVideo
                    drataren.workmates.social.models.ArticleDetails.AttachmentType.Giphy -> ArticleType.Giphy
                }
            }
            else
            {
                null
            }
        }
        // When the server sends no reactions, assignedReactions keeps FeedItem's default value. An
        // empty server list produces an empty list.
        if (item.assignedReactions != null)
        {
            val reactions = ArrayList<Reaction>()
            for (reactionItem in item.assignedReactions)
            {
                val reaction = Reaction()
                reaction.count = reactionItem.count
                reaction.authorId = reactionItem.authorId
                reaction.isReactedByLoggedInUser = reactionItem.isReactedByLoggedInUser
                reaction.reactionType = reactionItem.reactionType

                reactions.add(reaction)
            }

            feedItem.assignedReactions = reactions
        }
        // These fields are assigned directly rather than mapped field by field like the nested
        // objects above.
        feedItem.eventDetails = item.eventDetails
        feedItem.socialPageInfo = item.socialPageInfo
        feedItem.postPermissions = item.postPermissions
        feedItem.commentPermissions = item.commentPermissions
        feedItem.settingsPermissions = item.settingsPermissions
        feedItem.media = item.media
        feedItem.privacies = item.privacies
        feedItem.attachments = item.attachments
        feedItem.taggedEmployees = item.taggedEmployees
        feedItem.givenByEmployeeId = item.givenByEmployeeId
        // A shared post is converted recursively in the same way. Recursion stops when sharedPost
        // is null, so its depth follows the server data.
        feedItem.sharedPost = createFeedItem(item.sharedPost)
        feedItem.spotlightQuestionsAndAnswers = item.spotlightQuestionsAndAnswers

        return feedItem
    }

    // Returns a drawable id for the small bordered status badge, or null when nothing should be
    // drawn. Both a null status and Available have no icon.
    fun getLeaveStatusIcon(leaveType: LeaveType?): Int?
    {
        return when (leaveType)
        {
            null ->
            {
                null
            }
            LeaveType.Sick ->
            {
                R.drawable.status_sick_bordered_small
            }
            LeaveType.Remote ->
            {
                R.drawable.status_remote_bordered_small
            }
            LeaveType.OutOfOffice ->
            {
                R.drawable.status_ooo_bordered_small
            }
            LeaveType.Vacation ->
            {
                R.drawable.status_vacation_bordered_small
            }
            LeaveType.Parental ->
            {
                // Parental leave reuses the maternity drawable.
                R.drawable.status_maternity_bordered_small
            }
            LeaveType.BusinessTrip ->
            {
                R.drawable.status_business_bordered_small
            }
            else ->
            {
                null
            }
        }
    }

    fun isPostToEveryone(privacyType: String?): Boolean
    {
        return StringHelper.equals(privacyType, "Everyone", true)
    }

    // Returns null for null text and an empty list when nothing matches. Each MentionModel holds
    // group 2 of the match plus the match's start and end offsets in the text, with the end
    // exclusive.
    fun extractMentions(text: String?): List<MentionModel>?
    {
        if (text == null)
        {
            return null
        }

        val list = ArrayList<MentionModel>()
        val pattern = mentionPattern()
        val matcher = pattern.matcher(text)

        var rangeStart = 0

        while (matcher.find())
        {
            val match = matcher.group()!!
            // The position is looked up with indexOf starting at rangeStart, which lies past the
            // previous match. A mention repeated in the text therefore gets the offset of this
            // occurrence, not of the first one.
            val index = text.indexOf(match, rangeStart, false)
            val mention = matcher.group(2)
            // Matches in which group 2 did not take part are skipped, but they still move
            // rangeStart forward.
            if (mention != null)
            {
                // For example, a 6-character match starting at offset 10 gives start 10 and end
                // 16.
                list.add(MentionModel(mention, index, match.length + index))
            }

            // Moving past the whole match keeps overlapping or repeated text from resolving to an
            // earlier offset.
            rangeStart = index + match.length
        }

        return list
    }

    // Maps a feeling key to its localized label. A null key gives an empty string without touching
    // resources.
    fun getFellingText(context: Context, name: String?): String
    {
        if (name == null)
        {
            return ""
        }

        // Keys must match exactly, including case, and some keys contain spaces ("in control",
        // "wired in", "in the zone"). An unknown key yields 0, which is passed on to
        // ShareHelper.getString, so the result for unknown keys depends on that method.
        val resourceId = when (name)
        {
            "ok" -> R.string.ok_feeling
            "free" -> R.string.free
            "good" -> R.string.good
            "cool" -> R.string.cool
            "chill" -> R.string.chill
            "lucky" -> R.string.lucky
            "awful" -> R.string.awful
            "tired" -> R.string.tired
            "ready" -> R.string.ready
            "loved" -> R.string.loved
            "crazy" -> R.string.crazy
            "sorry" -> R.string.sorry
            "super" -> R.string.super_felling
            "alone" -> R.string.alone
            "bored" -> R.string.bored
            "great" -> R.string.great
            "happy" -> R.string.happy
            "alive" -> R.string.alive
            "angry" -> R.string.angry
            "blessed" -> R.string.blessed
            "upset" -> R.string.upset
            "sleepy" -> R.string.sleepy
            "strong" -> R.string.strong
            "silly" -> R.string.silly
            "scared" -> R.string.scared
            "stupid" -> R.string.stupid
            "fresh" -> R.string.fresh
            "funny" -> R.string.funny
            "giddy" -> R.string.giddy
            "full" -> R.string.full
            "down" -> R.string.down
            "safe" -> R.string.safe
            "bad" -> R.string.bad
            "cold" -> R.string.cold
            "proud" -> R.string.proud
            "blah" -> R.string.blah
            "grateful" -> R.string.grateful
            "sad" -> R.string.sad
            "sick" -> R.string.sick_felling
            "sore" -> R.string.sore
            "lost" -> R.string.lost
            "fantastic" -> R.string.fantastic
            "old" -> R.string.old
            "heartbroken" -> R.string.heartbroken
            "lazy" -> R.string.lazy
            "hot" -> R.string.hot
            "well" -> R.string.well
            "mad" -> R.string.mad
            "hurt" -> R.string.hurt
            "horrible" -> R.string.horrible
            "meh" -> R.string.meh
            "rough" -> R.string.rough
            "weak" -> R.string.weak
            "weird" -> R.string.weird
            "surprised" -> R.string.surprised
            "productive" -> R.string.productive
            "frustrated" -> R.string.frustrated
            "wonderful" -> R.string.wonderful
            "accomplished" -> R.string.accomplished
            "worried" -> R.string.worried
            "irritated" -> R.string.irritated
            "exhausted" -> R.string.exhausted
            "disappointed" -> R.string.disappointed
            "nostalgic" -> R.string.nostalgic
            "optimistic" -> R.string.optimistic
            "curious" -> R.string.curious
            "hopeful" -> R.string.hopeful
            "relaxed" -> R.string.relaxed
            "aggravated" -> R.string.aggravated
            "ecstatic" -> R.string.ecstatic
            "thankful" -> R.string.thankful
            "content" -> R.string.content
            "overwhelmed" -> R.string.overwhelmed
            "passionate" -> R.string.passionate
            "miserable" -> R.string.miserable
            "positive" -> R.string.positive
            "inspired" -> R.string.inspired
            "fabulous" -> R.string.fabulous
            "in control" -> R.string.in_control
            "embarrased" -> R.string.embarrased
            "uncomfortable" -> R.string.uncomfortable
            "drained" -> R.string.drained
            "nervous" -> R.string.nervous
            "stressed" -> R.string.stressed
            "shocked" -> R.string.shocked
            "pretty" -> R.string.pretty
            "pumped" -> R.string.pumped
            "energized" -> R.string.energized
            "terrible" -> R.string.terrible
            "amazing" -> R.string.amazing
            "joyful" -> R.string.joyful
            "comfortable" -> R.string.comfortable
            "lonely" -> R.string.lonely
            "lovely" -> R.string.lovely
            "incomplete" -> R.string.incomplete
            "wired in" -> R.string.wired_in
            "pained" -> R.string.pained
            "in the zone" -> R.string.in_the_zone
            "pumped up" -> R.string.pumped_up
            "confident" -> R.string.confident
            "determined" -> R.string.determined
            "helpless" -> R.string.helpless
            "depressed" -> R.string.depressed
            "focused" -> R.string.focused
            "satisfied" -> R.string.satisfied
            "impatient" -> R.string.impatient
            "awesome" -> R.string.awesome
            "annoyed" -> R.string.annoyed
            "anxious" -> R.string.anxious
            "confused" -> R.string.confused
            "rebellious" -> R.string.rebelios
            "motivated" -> R.string.motivated
            "refreshed" -> R.string.refreshed
            "relieved" -> R.string.relieved
            "hopeless" -> R.string.hopeless
            "amazed" -> R.string.amazed
            "amused" -> R.string.amused
            "better" -> R.string.better
            "broken" -> R.string.broken
            "crappy" -> R.string.crappy
            "beautiful" -> R.string.beautiful
            "engaged" -> R.string.engaged
            "excited" -> R.string.excited
            "guilty" -> R.string.guilty
            "hungry" -> R.string.hungry
            "special" -> R.string.special
            else -> 0
        }

        return ShareHelper.getString(context, resourceId)
    }

}
