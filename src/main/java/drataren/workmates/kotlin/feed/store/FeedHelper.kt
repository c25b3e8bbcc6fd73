/*
 * Collects the feed layer's stateless helpers in one Kotlin object. Span builders turn post text,
 * mention markup, link markup, hashtags, feelings and employee names into clickable styled text,
 * and extractLinkHtml produces an HTML form of the same text. Pure helpers merge sync results into
 * MapFilterData (updateMapFilter, updateBundles, the map copy and delete helpers), select and
 * order FeedUIModels (extractFeedModels, extractAnnouncementFeed, sortFeedModels, bundlePinPosts)
 * and convert API posts and comments into feed models. The obs* factories join the feed, employee,
 * organization and other store streams with RxJava combineLatest, and getViewType and
 * getViewHolder encode and decode one integer per feed row layout. The object keeps no mutable
 * fields, but several methods edit the maps, lists and items they are passed in place, while
 * others return a shallow HashMap copy.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.Date
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.MentionModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ActionModel
import drataren.workmates.kotlin.share.span.TextClickableSpan
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.UIHelper
import android.text.Spannable
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.kotlin.feed.model.AnnouncementFilter
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.ui.dialog.AnnouncementStatusDialog
import drataren.workmates.kotlin.feed.ui.dialog.AnnouncementTypeDialog
import drataren.workmates.kotlin.feed.ui.dialog.CreatedByFilterDialog
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.SocialHelper
import drataren.workmates.kotlin.share.model.ChangeModel
import drataren.workmates.social.models.constants.FilterPostType
import drataren.workmates.social.models.constants.PeoplePostType
import drataren.android.framework.data.ImmutableMap
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.feed.model.ArticleDetail
import drataren.workmates.kotlin.feed.model.ArticleType
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.SearchData
import drataren.workmates.kotlin.share.model.SyncType
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import kotlin.text.indexOf
import drataren.workmates.kotlin.feed.model.AnimationType
import drataren.workmates.kotlin.feed.model.CheckIn
import drataren.workmates.kotlin.feed.model.LeaveType
import drataren.workmates.kotlin.feed.model.PollAnswer
import drataren.workmates.kotlin.feed.model.PollDetail
import drataren.workmates.kotlin.feed.model.Reaction
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem
import drataren.workmates.social.models.api.ApiSocialItem
import drataren.workmates.social.models.constants.LeaveStatusType
import android.text.TextUtils
import java.util.regex.Pattern
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IFunction0
import drataren.workmates.kotlin.feed.model.BundleItem
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity
import drataren.workmates.kotlin.feed.ui.activity.FilterFeedActivity
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.social.models.ArticleDetails
import drataren.workmates.social.models.SocialComment
import drataren.workmates.social.models.api.CommentPermission
import drataren.workmates.kotlin.feed.model.MissingBundleModel
import drataren.workmates.kotlin.share.model.SignatureModel
import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.social.models.Notification
import drataren.workmates.social.models.NotificationMessage
import drataren.workmates.social.models.constants.NotificationType
import android.view.LayoutInflater
import android.view.ViewGroup
import io.reactivex.Observable
import kotlin.Pair
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.model.FeedData
import drataren.workmates.kotlin.feed.ui.activity.BundleFeedActivity
import drataren.workmates.kotlin.feed.ui.holder.AnniversaryViewHolder
import drataren.workmates.kotlin.feed.ui.holder.AnnounceHireViewHolder
import drataren.workmates.kotlin.feed.ui.holder.AnnouncementViewHolder
import drataren.workmates.kotlin.feed.ui.holder.BirthdayViewHolder
import drataren.workmates.kotlin.feed.ui.holder.CompanyEventViewHolder
import drataren.workmates.kotlin.feed.ui.holder.ExtraFeedHolder
import drataren.workmates.kotlin.feed.ui.holder.KudosViewHolder
import drataren.workmates.kotlin.feed.ui.holder.LeaveStatusHolder
import drataren.workmates.kotlin.feed.ui.holder.PageViewHolder
import drataren.workmates.kotlin.feed.ui.holder.PollViewHolder
import drataren.workmates.kotlin.feed.ui.holder.PromotionViewHolder
import drataren.workmates.kotlin.feed.ui.holder.SpotlightViewHolder
import drataren.workmates.kotlin.feed.ui.holder.StatusViewHolder
import drataren.workmates.kotlin.feed.ui.holder.TextViewHolder
import drataren.workmates.kotlin.kudos.store.KudosHelper
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.social.models.constants.ContentType as NgSocContentType
import drataren.workmates.social.socialPost.ui.CreatePostActivity
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.setting.store.SettingStore
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import drataren.workmates.kotlin.employee.action.SearchEmployeeAction
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.SearchEmployeeParam
import drataren.workmates.kotlin.employee.model.SearchEmployeeParams
import drataren.workmates.kotlin.kudos.model.KudosBackgroundUIModel
import drataren.workmates.shared.utilities.NetworkMessageHelper

// Builds styled text for feed content, employee names, feelings and collapsed text.
object FeedHelper {

    /**
     * Returns null for a null date. Dates in the current year use the short weekday pattern "EEE
     * MM/dd" and leave out the year; any other year uses "MM/dd/yyyy". Both patterns are formatted
     * with the locale from ShareHelper.getCurrentLocale().
     */
    fun getDateFormat(date: Date?): String? {
        if (date == null)
            return null

        return DateTimeHelper.localeFormat(ShareHelper.getCurrentLocale(), date, if (DateTimeHelper.isInCurrentYear(date)) "EEE MM/dd" else "MM/dd/yyyy")
    }

    /**
     * Wraps the whole of model.text in a single TextClickableSpan in the primary text color, bold
     * only when model.hasBold is set; a click passes the tapped View to otherAction. Returns null
     * when the model is null and an empty builder when model.text is empty.
     */
    fun otherText(ctx: Context, model: ActionModel?, otherAction: IAction1<in View>?): CharSequence? {
        if (model == null)
            return null

        val builder = SpannableStringBuilder()
        val primaryColor = ContextCompat.getColor(ctx, R.color.text_primary_color)
        val styleType = if (model.hasBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

        builder.append(model.text)
        // SPAN_INCLUSIVE_EXCLUSIVE means text later inserted at offset 0 joins the span, while
        // text appended after the end stays outside it, so callers can append more text without
        // extending the clickable area.
        builder.setSpan(TextClickableSpan(primaryColor, styleType, otherAction), 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return builder
    }

    /**
     * Same as the ActionModel overload, except the text is always bold and otherAction cannot be
     * null. A null text returns null rather than an empty builder.
     */
    fun otherText(context: Context, text: String?, otherAction: IAction1<in View>): CharSequence? {
        if (text == null)
            return null

        val builder = SpannableStringBuilder()
        val primaryColor = ContextCompat.getColor(context, R.color.text_primary_color)
        val styleType = Typeface.DEFAULT_BOLD

        builder.append(text)
        builder.setSpan(TextClickableSpan(primaryColor, styleType, otherAction), 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return builder
    }

    /**
     * Builds the styled body of a post in fixed passes over one SpannableStringBuilder: mention
     * ranges are replaced with clickable names, link markup is replaced with clickable display
     * text, bare URLs and emails are linkified, hashtags become clickable when a handler is given,
     * and the search term is highlighted last. Null or empty text returns an empty builder. Each
     * later pass checks existing spans with checkSpan, so the pass order decides which style wins
     * where ranges overlap.
     */
    fun buildContentSpan(context: Context, mentions: List<MentionModel>?, text: String?, search: String?, searchIndex: Int, action: IAction1<in Employee>, hashTag: IAction1<in String>? = null): CharSequence {
        val result = SpannableStringBuilder()
        if (text == null || StringHelper.isEmpty(text))
            return result

        try {
            // CRLF and lone CR are both turned into LF before any offsets are used; the mention
            // start and end values below are applied to this normalized text.
            val fixedText = text.replace(Regex("\r\n|\r"), "\n")
            val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary)
            result.append(fixedText)

            // shift holds how far earlier replacements have moved later offsets. Example: a
            // mention at 10..40 (30 chars) replaced by an 8-character name gives shift -22, so a
            // following mention at 50..60 is replaced at 28..38. This only works when mentions are
            // ordered by ascending start, which is the order extractMentions produces.
            var shift = 0
            mentions?.onEach {
                val mention = employeeText(context, it.employee, action, primaryColor)
                result.replace(it.start + shift, it.end + shift, mention)
                shift += mention.length - (it.end - it.start)
            }
            // The link matcher runs over this snapshot while result is edited, so each match
            // offset is moved by shift to find the same characters in result.
            var mStr = result.toString()

            val pattern = ShareHelper.linkPattern()
            val matcher = pattern.matcher(mStr)
            shift = 0
            var index = 0
            while (matcher.find()) {
                // groupCount() comes from the pattern and not from the match, so this test either
                // passes for every match or skips all of them. Group 1 is used as display text
                // with backslashes removed, and group 2 as the link target.
                if (matcher.groupCount() != 2) continue
                val all = matcher.group()
                val url = matcher.group(2) ?: ""
                val urlText = (matcher.group(1) ?: "").replace("\\", "")

                index = matcher.start()
                val start = index + shift
                val end = start + all.length
                // checkSpan refuses a range that touches an existing span, so link markup inside a
                // mention name is left as plain text; shift is then left as it is, because nothing
                // was replaced.
                if (checkSpan(start, end, result)) {
                    result.replace(start, end, linkText(context, urlText, url, primaryColor))
                    // The replacement keeps only the display text, so later matches move by its
                    // length minus the whole markup length. Example: a 30-char markup with a
                    // 5-char label moves every later match 25 positions to the left.
                    shift += urlText.length - all.length
                }
            }

            // Linkify adds URL spans for bare web addresses and email addresses. It runs after the
            // mention and link spans exist, and these new spans are what the hashtag pass below
            // checks against.
            Linkify.addLinks(result, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)

            // Hashtags are matched on the text as it stands after linkifying. checkSpan skips any
            // tag that touches an existing span, for example a "#part" fragment inside an already
            // linkified URL, so a tag is never clickable twice.
            if (hashTag != null) {
                mStr = result.toString()
                val mHashPattern = hashTagPattern()
                val hashMatcher = mHashPattern.matcher(mStr)
                index = 0
                while (hashMatcher.find()) {
                    val hash = hashMatcher.group()
                    index = hashMatcher.start()
                    //Checking the tag is valid to set an span
                    if (checkSpan(index, index + hash.length, result)) {
                        val hashStyle = Typeface.DEFAULT
                        // The handler receives the matched text including the leading "#".
                        val action = IAction1<View> { hashTag.call(hash) }
                        result.setSpan(TextClickableSpan(primaryColor, hashStyle, action), index, index + hash.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            // Search highlighting runs last so that searchIndex refers to the final text, after
            // every replacement has changed its length.
            if (result.isNotEmpty())
                ShareHelper.buildSearchSpan(result, search, searchIndex)
        } catch (err: Throwable) {
            LogHelper.error(err)
        }

        return result
    }

    /**
     * Styles text that does not come from a post body: it has no mention pass, it finds bare URLs
     * with ShareHelper.urlPattern() instead of Linkify, and it adds hashtags when a handler is
     * given. Returns null for null input. With plainText set, link markup is reduced to its
     * display text and no link spans are added at all.
     */
    fun buildExternalSpan(context: Context, text: CharSequence?, plainText: Boolean = false, hashTag: IAction1<in String>? = null): SpannableStringBuilder? {
        if (text == null) return null
        val builder = SpannableStringBuilder(text)
        val pattern = ShareHelper.linkPattern()
        val matcher = pattern.matcher(text)
        val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary)

        var shift = 0
        var index = 0
        while (matcher.find()) {
            if (matcher.groupCount() != 2) continue
            val all = matcher.group()
            val url = matcher.group(2) ?: ""
            val urlText = (matcher.group(1) ?: "").replace("\\", "")

            index = matcher.start()
            // In plainText mode the markup is replaced by its bare display text; otherwise
            // linkText wraps that text in a clickable span. Both have the same length, so the
            // shift step below is right in either mode.
            val urlText2 = if (plainText) urlText else linkText(context, urlText, url, primaryColor)
            // This first pass does not call checkSpan, so link markup is replaced even when it
            // lies inside spans that came in with text.
            builder.replace(index + shift, index + all.length + shift, urlText2)
            shift += urlText.length - all.length
        }

        if (!plainText) {
            val mStr = builder.toString()
            val mUrlPattern = ShareHelper.urlPattern()
            val urlMatcher = mUrlPattern.matcher(mStr)
            index = 0
            while (urlMatcher.find()) {
                val url = urlMatcher.group()
                val filteredUrl = url.replace("/$", "")
                index = urlMatcher.start()
                //Checking the tag is valid to set an span
                if (checkSpan(index, index + url.length, builder)) {
                    val hashStyle = Typeface.DEFAULT
                    val action = IAction1<View> { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(filteredUrl))) }
                    builder.setSpan(TextClickableSpan(primaryColor, hashStyle, action), index, index + url.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // Hashtags follow the same rule as in buildContentSpan: matched on the current text and
        // skipped wherever they touch a link span.
        if (hashTag != null) {
            val mStr = builder.toString()
            val mHashPattern = hashTagPattern()
            val hashMatcher = mHashPattern.matcher(mStr)
            index = 0
            while (hashMatcher.find()) {
                val hash = hashMatcher.group()
                index = hashMatcher.start()
                //Checking the tag is valid to set an span
                if (checkSpan(index, index + hash.length, builder)) {
                    val hashStyle = Typeface.DEFAULT
                    val action = IAction1<View> { hashTag.call(hash) }
                    builder.setSpan(TextClickableSpan(primaryColor, hashStyle, action), index, index + hash.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return builder
    }

    /**
     * Returns null for a null model and an empty builder when model.text is empty. The color is
     * textColor, or the primary text color, but an empty model.value always forces the secondary
     * color, even over textColor. A click passes model.value to action; when action is null the
     * span still looks clickable but does nothing.
     */
    fun employeeText(ctx: Context, model: ActionModel?, action: IAction1<in String>?, textColor: Int? = null): CharSequence? {
        if (model == null)
            return null

        val builder = SpannableStringBuilder()
        val styleType = if (model.hasBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        var primaryColor = textColor ?: ShareHelper.getColor(ctx, R.color.text_primary_color)
        if (model.value.isEmpty())
            primaryColor = ShareHelper.getColor(ctx, R.color.text_second_color)

        if (model.text.isNotEmpty()) {
            builder.append(model.text).setSpan(TextClickableSpan(primaryColor, styleType, IAction1<View> { action?.call(model.value) }), 0, model.text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * Looks up the lowercased feeling name in ShareHelper's feeling map to get a drawable name,
     * then resolves it through getIdentifier at runtime. The result is an 18dp square icon, or an
     * empty builder when the name is empty, the map has no entry, or no drawable comes back.
     */
    fun feelingText(context: Context, name: String?): CharSequence {
        val builder = SpannableStringBuilder()
        if (StringHelper.isEmpty(name))
            return builder

        val key = ShareHelper.getFeelingMap(context.resources)[StringHelper.toLowerCase(name)]
        val drawable = if (key != null) ContextCompat.getDrawable(context, context.resources.getIdentifier("@drawable/$key", null, context.packageName)) else null
        if (drawable != null) {
            val start = builder.length
            val size = UIHelper.convertDpToPx(context.resources, 18)
            // The three placeholder characters exist only to carry the ImageSpan, so the icon is
            // drawn in their place; copying the text as plain text would give "img".
            builder.append("img")
            drawable.setBounds(0, 0, size, size)
            builder.setSpan(ImageSpan(drawable), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * Returns an empty builder for a null employee or an empty fullName. Inactive employees are
     * always drawn in the secondary color, even when textColor is given. The presence test uses
     * employee.fullName, but the displayed name comes from EmployeeHelper.getFullName, and the
     * span covers that displayed name.
     */
    fun employeeText(context: Context, employee: Employee?, action: IAction1<in Employee>, textColor: Int? = null): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        if (employee == null)
            return builder

        var primaryColor = textColor ?: ShareHelper.getColor(context, R.color.text_primary_color)
        if (!employee.isActive)
            primaryColor = ShareHelper.getColor(context, R.color.text_second_color)
        if (!StringHelper.isEmpty(employee.fullName)) {
            val name = EmployeeHelper.getFullName(context, employee)
            builder.append(name).setSpan(TextClickableSpan(primaryColor, Typeface.DEFAULT_BOLD, IAction1<View> { action.call(employee) }), 0, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * Does nothing for text of 250 characters or fewer. Longer text is cut to 250 characters and
     * gets "..." or "... " plus readMore appended. Example: 400 characters with readMore "More"
     * gives 250 + "... More", 258 characters, where only offsets 254..258 ("More") are clickable,
     * because the span starts at 4 to skip "... ".
     */
    fun ellipsizeText(txt: TextView, readMore: String?, action: IAction1<in View>) {
        if (txt.text.length <= 250)
            return

        val readMoreText = if (StringHelper.isEmpty(readMore)) SpannableString("...") else SpannableString("... $readMore")
        val primaryColor = ContextCompat.getColor(txt.context, R.color.colorPrimary)
        if (!StringHelper.isEmpty(readMore))
            readMoreText.setSpan(TextClickableSpan(primaryColor, Typeface.DEFAULT_BOLD, action), 4, readMoreText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val text = SpannableStringBuilder(txt.text)
        // Cutting through SpannableStringBuilder keeps spans that end before offset 250 and
        // shortens those that cross it, so mention and link styling inside the kept part stays in
        // place.
        text.replace(250, text.length, "")
        text.append(readMoreText)
        txt.text = text
    }

    // Builds the sub-text of a feed item, styles feed text and filters feed items and announcements.
    fun getSubText(ctx: Context, model: FeedUIModel, hasPrefix: Boolean, hasFeeling: Boolean,
                   hasCheckIn: Boolean, tagSize: Int): String {
        // With hasPrefix the author slot is filled from ActionModel(""), so the format's author
        // text and value arguments come from an empty model and the sentence starts without a
        // clickable author name.
        var authorModel = if (hasPrefix) ActionModel("") else
            LocalizeHelper.employeeAction(ctx, model.author)

        // Picks one string template from three choices: feeling or not, check-in or not, and tag
        // count 0, 1, 2 or more. Each template receives text/value pairs for the author and tagged
        // employees, plus the feeling label and location name where they apply. Example: a feeling
        // post with 5 tags and a check-in uses the "tag and others at location" template with the
        // first tag's pair, the count 4 (tagSize - 1) and the location.
        val subText = when {
            hasFeeling -> {
                // The feeling type is lowercased because getFellingText only matches lowercase
                // keys; an unknown type falls through to resource id 0 there.
                val feeling = getFellingText(ctx, StringHelper.toLowerCase(model.feed.feelingType))
                if (tagSize > 0) {
                    // tagEmployees is read at index 0 whenever tagSize > 0 and at index 1 only
                    // when tagSize >= 2, so the list must hold at least min(tagSize, 2) entries.
                    val tagModel2 = if (tagSize < 2) ActionModel("") else
                        LocalizeHelper.employeeAction(ctx, model.tagEmployees[1])
                    val tagModel1 = LocalizeHelper.employeeAction(ctx, model.tagEmployees[0])

                    when {
                        hasCheckIn -> {
                            // A missing check-in or a check-in without a name gives an empty
                            // location rather than null in the template.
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
                            // Unlike the other branches, this no-check-in feeling branch fills its
                            // templates with String.format, which applies the default locale's
                            // formatting to numeric arguments such as the tagSize - 1 count.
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
                // Without a feeling, the same tag and check-in matrix is used with templates that
                // have no feeling slot; the second tag is again resolved only for two or more
                // tags.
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
                    // With no feeling, no tags and no check-in there is nothing to describe, so
                    // the sub-text is an empty string rather than the author's name alone.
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
     * Returns null for null text; otherwise the whole text is one bold clickable span in textColor
     * or the primary text color. A click opens the post inside groupId when postId is set, and
     * only the group when postId is null.
     */
    fun feedText(context: Context, text: String?, groupId: String?, postId: String?, textColor: Int? = null): SpannableString? {
        if (text == null) return null
        val span = SpannableString(text)
        val linkColor: Int = textColor
                ?: ShareHelper.getColor(context, R.color.text_primary_color)
        span.setSpan(TextClickableSpan(linkColor, Typeface.DEFAULT_BOLD, IAction1<View> {
            if (postId != null) SocialHelper.navigate(context, groupId, null, null, null, postId, true)
            else SocialHelper.navigate(context, groupId)
        }), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * Builds a bare FeedItem whose id is "feed_item_" followed by the number, for example 3 gives
     * "feed_item_3". This prefix differs from the "feed_" ids made by getLoadingFeedItems.
     */
    internal fun emptyItem(id: Int): FeedItem {
        val item = FeedItem()
        item.id = "feed_item_" + id
        return item
    }

    /**
     * Actions are allowed for any post that is not a share, for shares whose original post targets
     * the current employee, and for anyone holding at least one of the listed post or settings
     * permissions.
     */
    private fun enableFeedAction(feedItem: FeedItem): Boolean {
        return feedItem.sharedPost == null || feedItem.sharedPost?.isCurrentEmployeeAudience == true
                || feedItem.postPermissions?.canDelete == true
                || feedItem.postPermissions?.canUpdate == true
                || feedItem.postPermissions?.canViewAnalytic == true
                || feedItem.settingsPermissions?.canUpdateAreCommentsEnabledSetting == true
    }

    /**
     * Returns a shallow copy of source with each item put under its id, so source itself is never
     * changed. Items with a null id are dropped, and a later item with a repeated id replaces the
     * earlier one.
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
     * Applies added, then updated, then deleted on a copy, so an id that is both updated and
     * deleted in one change ends up removed. A null changeModel returns the same map instance, not
     * a copy, and items with a null id are skipped.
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
                newSource.remove(it)
            }
        }
        return newSource
    }

    /**
     * Returns true at once when both filter lists are empty. For post types the loop stops at the
     * first type that matches, so several selected types act as OR. Example: types [Polls, Kudos]
     * with a kudos post gives false for Polls, then true for Kudos and stops. An unknown type name
     * counts as no match.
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
        for (type in postTypeNames) {
            passByPostType = when (type) {
                // "Photos" counts any post with a non-empty media list, whatever its content type.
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
                // SimplePosts and Announcements split plain text posts by the announcement flag,
                // and Announcements also leaves out advocacy posts that carry that flag.
                FilterPostType.SimplePosts.toString() -> item.contentType == ContentType.TextPost && !item.isCompanyAnnouncement
                FilterPostType.Announcements.toString() -> item.isCompanyAnnouncement && item.contentType != ContentType.AdvocacyPost
                FilterPostType.Status.toString() -> item.contentType == ContentType.AvailabilityStatusPost || item.contentType == ContentType.LeaveRequestPost
                else -> false
            }
            if (passByPostType) break
        }
        return passByScope && passByPostType
    }

    /**
     * Applies up to three filters in order (author, publish status, announcement type), each
     * skipped when its value is null; once pass turns false, the later checks are not run.
     * OWNED_BY_ME keeps posts whose author id equals the employee id, NOT_OWNED_BY_ME keeps the
     * rest, and any other author value lets the post through.
     */
    private fun filterAnnouncementFeed(item: FeedItem, employee: Employee?, author: Employee?, filter: AnnouncementFilter): Boolean {
        var pass = true
        if (filter.author != null)
            pass = !(filter.author == CreatedByFilterDialog.CreateByType.OWNED_BY_ME.typeName && !StringHelper.equals(employee?.id, author?.id)
                    || filter.author == CreatedByFilterDialog.CreateByType.NOT_OWNED_BY_ME.typeName && StringHelper.equals(employee?.id, author?.id))
        if (pass && filter.publishedStatus != null) {
            pass = when (filter.publishedStatus) {
                // Scheduled means not yet published but with a publish date set; a post with
                // neither counts as DRAFT only if isDraft() says so.
                AnnouncementStatusDialog.StatusType.SCHEDULED.typeName -> !item.isPublished && item.publishedDate != null
                AnnouncementStatusDialog.StatusType.DRAFT.typeName -> item.isDraft()
                AnnouncementStatusDialog.StatusType.PUBLISHED.typeName -> item.isPublished
                else -> true
            }
        }
        if (pass && filter.announcementType != null) {
            // The announcement type only separates mandatory-read posts from all other content
            // types; unknown type names let every post through.
            pass = when (filter.announcementType) {
                AnnouncementTypeDialog.AnnounceType.MANDATORY_READ.typeName -> item.contentType == ContentType.MandatoryReadPost
                AnnouncementTypeDialog.AnnounceType.NON_MANDATORY_READ.typeName -> item.contentType != ContentType.MandatoryReadPost
                else -> true
            }
        }
        return pass
    }

    /**
     * Appends to list without clearing it; search results come first, then main items. Search
     * results are used only when the stored search code equals filter.code, so results from an
     * older query are ignored. Every candidate must exist locally, be published, resolve its
     * employees through updateEmployee and pass filterFeedModel before updateRestriction and
     * sortPinPost are applied. The call order matters: the main pass skips ids already added by
     * the search pass.
     */
    fun extractFeedModels(list: MutableList<FeedUIModel>,
                          employee: Employee?,
                          filter: FeedFilter,
                          data: MapFilterData<FeedItem>,
                          employeeMap: Map<String, Employee>,
                          orgState: OrganizationState,
                          feedState: FeedState,
                          postRestrict: PostRestrictModel?,
                          sortPinPost: Boolean = false) {

        val searchedIds = HashMap<String, FeedItem?>()
        if (filter.isSearch) {
            var code = data.code
            var search = data.search
            // With filter.id set, results come from that filter's own SearchData; a missing entry
            // gives code 0 and an empty map, so nothing is added from search.
            if (filter.id != null) {
                code = data.searchList[filter.id]?.code ?: 0
                search = data.searchList[filter.id]?.search ?: HashMap()
            }

            if (code == filter.code) {
                for ((id, item) in search) {
                    if (item.isLocalExist && item.isPublished) {
                        val feedModel = FeedUIModel(item, filter.search)
                        if (feedModel.updateEmployee(employeeMap, feedState, orgState)
                            && filterFeedModel(feedModel, employee, filter.scopes, filter.types)
                        ) {
                            updateRestriction(item.groupId, feedModel, postRestrict)
                            feedModel.sortPinPost = sortPinPost
                            // searchedIds serves as a set of ids; the null value is never read.
                            searchedIds[id] = null
                            list.add(feedModel)
                        }
                    }
                }
            }
        }

        // When filter.hasSearch() is true the main map is not read at all, so the list holds
        // search results only.
        if (filter.hasSearch()) {
            return
        }

        for ((id, item) in data.main) {
            if (item.isLocalExist && item.isPublished && !searchedIds.containsKey(id)) {
                val feedModel = FeedUIModel(item, filter.search)
                if (feedModel.updateEmployee(employeeMap, feedState, orgState)
                    && filterFeedModel(feedModel, employee, filter.scopes, filter.types) &&
                    (!filter.isSearch || !feedModel.hasBundles())) {
                    updateRestriction(item.groupId, feedModel, postRestrict)
                    feedModel.sortPinPost = sortPinPost
                    list.add(feedModel)
                }
            }
        }
    }

    /**
     * Announcement version of extractFeedModels: results are appended to result, and
     * filterAnnouncementFeed runs before updateEmployee. isPublished is not checked here, so
     * drafts and scheduled announcements pass unless the status filter removes them.
     */
    fun extractAnnouncementFeed(result: MutableList<FeedUIModel>,
                                employee: Employee?,
                                filter: AnnouncementFilter,
                                data: MapFilterData<FeedItem>,
                                employeeMap: Map<String, Employee>,
                                orgState: OrganizationState,
                                feedState: FeedState) {

        val searchedIds = ArrayList<String>()
        // Search results are read only from data.search, never from a per-filter searchList entry,
        // and only when the codes match and filter.isSearch is set.
        if (filter.code == data.code && filter.isSearch) {
            for ((id, item) in data.search) {
                val validLocal = item.isLocalExist
                val matchesFilter = filterAnnouncementFeed(item, employee, employeeMap[item.authorId], filter)
                if (validLocal && matchesFilter) {
                    // An id is recorded as searched before updateEmployee runs, so an item that
                    // fails employee resolution in the search pass is also kept out of the main
                    // pass.
                    searchedIds.add(id)
                    val feedItem = FeedUIModel(item, filter.search, true)
                    if (feedItem.updateEmployee(employeeMap, feedState, orgState)) {
                        result.add(feedItem)
                    }
                }
            }
        }

        if (filter.hasSearch()) {
            return
        }

        for ((id, item) in data.main) {
            val validLocal = item.isLocalExist
            if (validLocal && !searchedIds.contains(id)
                    && filterAnnouncementFeed(item, employee, employeeMap[item.authorId], filter)) {
                val feedItem = FeedUIModel(item, filter.search, true)
                if (feedItem.updateEmployee(employeeMap, feedState, orgState)) {
                    result.add(feedItem)
                }
            }
        }
    }

    /**
     * Sorts list in place. The comparator goes through these steps in order: pinned posts first
     * when sortPin is set, then mandatory-read posts the current employee has not acknowledged,
     * then date, then localSortOrder, then id in reverse string order. Each step is used only when
     * all earlier steps tie.
     */
    fun sortFeedModels(list: MutableList<FeedUIModel>, isDesc: Boolean = true, sortPin: Boolean = false, sortCreate: Boolean = false) {
        list.sortWith(Comparator<FeedUIModel> { feedModel1, feedModel2 ->
            val feed1 = feedModel1.feed
            val feed2 = feedModel2.feed
            if (sortPin) {
                // When both posts are pinned, feed2 is passed first, the same reversal used for
                // dates when isDesc is true, and ties fall back to the reversed id compare without
                // reaching the later steps.
                if (feed1.pinnedDate != null && feed2.pinnedDate != null) {
                    val compare = DateHelper.compare(feed2.pinnedDate, feed1.pinnedDate)
                    return@Comparator if (compare == 0) StringHelper.compare(feed2.id, feed1.id) else compare
                }
                // When only one of the two is pinned, the pinned post sorts before the unpinned
                // one.
                if (feed2.pinnedDate != null) {
                    return@Comparator 1
                } else if (feed1.pinnedDate != null) {
                    return@Comparator -1
                }
            }

            // A mandatory-read post counts here only when it is unacknowledged and aimed at the
            // current employee; such posts go ahead of all others whatever their dates.
            val isMandatory1 = feed1.contentType == ContentType.MandatoryReadPost
                    && !feed1.isAcknowledged && feed1.isCurrentEmployeeAudience
            val isMandatory2 = feed2.contentType == ContentType.MandatoryReadPost
                    && !feed2.isAcknowledged && feed2.isCurrentEmployeeAudience
            when {
                isMandatory1 != isMandatory2 -> {
                    return@Comparator if (isMandatory2) 1 else -1
                }
            }

            // sortCreate forces createdOn for both posts; otherwise publishedDate is used with
            // createdOn as fallback. The compare below asserts both dates are non-null, so
            // createdOn must be set wherever it is used.
            var date = feed1.publishedDate
            if (sortCreate || date == null) {
                date = feed1.createdOn
            }

            var date2 = feed2.publishedDate
            if (sortCreate || date2 == null) {
                date2 = feed2.createdOn
            }

            // With isDesc the newer date comes first. Example: feed1 on day 5 and feed2 on day 3
            // give date2.compareTo(date) < 0, so feed1 sorts first.
            var compare = if (isDesc) date2!!.compareTo(date!!) else date.compareTo(date2!!)

            // check local sort
            if (compare == 0) {
                // Equal dates fall back to localSortOrder ascending, which addSortOrder sets from
                // an item's position in the list it was added with.
                compare = ShareHelper.compareInt(feed1.localSortOrder, feed2.localSortOrder)
            }

            // check id
            if (compare == 0) StringHelper.compare(feed2.id, feed1.id) else compare
        })
    }

    /**
     * Creates a span over exactly the given text, so the span's length always equals text.length;
     * the callers' shift arithmetic relies on this. The color defaults to the primary text color
     * when textColor is null.
     */
    private fun linkText(context: Context, text: String, link: String, textColor: Int? = null): SpannableString {
        val spanText = SpannableString(text)
        val color = textColor
                ?: ShareHelper.getColor(context, R.color.text_primary_color)
        // opens the link when the span is clicked
        val listener = object : IAction1<View?> {
            override fun call(view: View?) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        }
        spanText.setSpan(TextClickableSpan(color, Typeface.DEFAULT, listener), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanText
    }

    /**
     * Copies the channel restrictions from model onto the UI model; a null model leaves everything
     * unchanged. A null channelId is looked up under the company id. When that id has no entry in
     * channelMap, commenting stays enabled and comments can be posted, while pinning depends on
     * what ChannelHelper returns for a null entry.
     */
    fun updateRestriction(channelId: String?, feed: FeedUIModel, model: PostRestrictModel?) {
        if (model == null) {
            return
        }

        // channelId not null ( group), channelId is null ( general post)
        val gId = channelId ?: GroupHelper.getCompanyId()

        val isGeneralFeed = GroupHelper.isCompanyFeed(gId)
        val eModel = model.channelMap?.get(gId)

        // lastChanged only moves forward. Example: lastChanged 1000 and a channel updatedOn of 900
        // keeps 1000, while 1200 raises it to 1200.
        val upTime = if (eModel?.updatedOn != null) eModel.updatedOn!!.time else null
        if (upTime != null) {
            feed.lastChanged = Math.max(upTime, feed.lastChanged)
        }

        // manual pin
        feed.canPinPost = ChannelHelper.checkPinPostRestriction(eModel)

        // shared kudos
        feed.canShareKudos = model.mergeRestrict?.canPostKudos != false

        // comment
        feed.isInGroup = isGeneralFeed || (eModel?.isMember ?: false)
        // Elvis binds tighter than ||, so this reads as "no channel entry, or its commenting
        // setting, with missing settings counted as enabled".
        feed.commentEnabled = eModel == null || eModel.settings?.isCommentingEnabled ?: true
        feed.canSharePost = model.mergeRestrict?.canPostSimplePosts ?: true
        // && binds tighter than ||, so this is "no channel entry" OR ("can post comments, true
        // when unset" AND commentEnabled). Example: a channel entry with canPostComments unset but
        // commenting disabled gives false.
        feed.canPostComment = (eModel == null
                || eModel.localPostRestriction?.canPostComments ?: true
                && feed.commentEnabled)
    }

    /**
     * Keeps only the pinned post with the latest pinnedDate in list, removes every other pinned
     * post, and records how many were folded into it. Example: pins on days 2, 5 and 3 in list
     * order: day 5 replaces day 2 as the kept post (day 2 goes to rs), and day 3 is older, so it
     * goes to rs directly. Day 5 stays with pinCount 3. showBundle is cleared on every post,
     * pinned or not.
     */
    fun bundlePinPosts(list: MutableList<FeedUIModel>) {
        val rs = ArrayList<FeedUIModel>()
        var latestPinned: FeedUIModel? = null
        var time: Date? = null
        for (feed in list) {
            feed.showBundle = false
            val pinned = feed.feed.pinnedDate
            if (pinned == null) {
                continue
            }

            // The test is strict, so a later post with the same pin time as the kept one is
            // removed, and the first of them in list order is kept.
            if (DateHelper.compare(time, pinned) < 0) {
                if (latestPinned != null) {
                    rs.add(latestPinned)
                }
                latestPinned = feed
                time = pinned
            } else {
                rs.add(feed)
            }
        }

        // remove all pinned, not most pin post
        list.removeAll(rs.toSet())

        // update bundle
        latestPinned?.share?.hasPinPost = true
        // The kept post gets the current time as lastChanged and a pinCount of the removed posts
        // plus itself.
        latestPinned?.lastChanged = Date().time
        latestPinned?.pinCount = rs.size + 1
    }

    /**
     * Applies a single-choice vote in place: the chosen answer gains one vote if the user had not
     * voted for it, and any other answer the user had voted for loses one. Example: A=3 (voted)
     * and B=1, then choosing B gives A=2 and B=2. An answerId that matches no answer removes the
     * user's existing vote. Returns true whenever the answers list exists, even if no count
     * changed.
     */
    fun updatePollAnswer(feed: FeedItem?, answerId: String?): Boolean {
        if (feed?.pollDetails?.answers != null) {
            var isChanged: Boolean
            for (answer in feed.pollDetails?.answers!!) {
                // user selected this answer
                isChanged = StringHelper.equals(answerId, answer.id)
                if (isChanged && !answer.isLoggedInUserVoted) {
                    answer.numberOfVotes += 1
                    answer.isLoggedInUserVoted = true
                } else if (!isChanged && answer.isLoggedInUserVoted) {
                    answer.numberOfVotes -= 1
                    answer.isLoggedInUserVoted = false
                }
            }

            feed.lastChanged = Date().time
            return true
        }

        return false
    }

    /**
     * Applies the vote to every post in map that shares the post with this id, since one original
     * can be shared many times. Returns true if at least one share was updated; each match gets a
     * new lastChanged.
     */
    fun updateSharePost(map: HashMap<String, FeedItem>, id: String?, answerId: String?): Boolean {
        var isChanged = false
        for (item in map) {
            val shareFeed = item.value
            if (shareFeed.sharedPost != null && shareFeed.sharedPost!!.id == id) {
                updatePollAnswer(shareFeed.sharedPost, answerId)
                shareFeed.lastChanged = Date().time
                isChanged = true
            }
        }

        return isChanged
    }

    /**
     * Writes the merged sync state into newData, starting from data. In the main path, items go
     * into data.main and search state is cleared. In the search path, items go into data.search
     * when filterId is null, or into that filter's SearchData otherwise. The SyncType rules are:
     * LATEST or shouldReset starts from an empty map, CHANGED keeps the old hasMore flag, and MORE
     * keeps the old last date. Bundle ids are then dropped from main when filterId is null.
     */
    fun updateMapFilter(newData: MapFilterData<FeedItem>,
                        data: MapFilterData<FeedItem>,
                        detect: DetectModel<FeedItem>,
                        type: SyncType,
                        filterId: Long?,
                        code: Long,
                        isSearch: Boolean) {

        // default
        var searchMain = HashMap<String, FeedItem>()
        // Each path replaces only its own map, main or search; the other keeps its value from
        // data, except that the main path leaves searchMain empty, so newData.search is cleared.
        var mainMain = data.main
        var searchObjs = data.search

        var lastDate = data.lastDate
        var hasMore = data.hasMore

        var searchLastDate = data.lastSearchDate
        var hasSearchMore = data.hasSearchMore

        if (!isSearch ) {
            // update main data
            mainMain = if (detect.shouldReset || type == SyncType.LATEST) {
                HashMap()
            } else mainMain

            mainMain = updateSource(mainMain, detect.items)
            // Example: a CHANGED sync keeps hasMore but moves lastDate to detect.lastUpdatedOn; a
            // MORE sync takes detect.itemsLeft but keeps lastDate, so paging continues from the
            // same point.
            hasMore = if (type == SyncType.CHANGED) hasMore else detect.itemsLeft
            lastDate = if (type == SyncType.MORE) lastDate else detect.lastUpdatedOn
            searchLastDate = null
            hasSearchMore = false
            // Changes are applied after the new items, so a deletion in the same result wins over
            // an incoming item with that id.
            mainMain = updateDetect(mainMain, detect.changes)
        }
        else {
            // update search data
            if (filterId == null) {
                // A new search code starts a fresh map, so results of an earlier query are never
                // merged with the current one.
                searchObjs = if (detect.shouldReset || type == SyncType.LATEST || code != data.code) {
                    HashMap()
                } else searchObjs

                searchObjs = updateSource(searchObjs, detect.items)

                hasSearchMore = if (type == SyncType.CHANGED) hasSearchMore else detect.itemsLeft
                searchLastDate = if (type == SyncType.MORE) searchLastDate else detect.lastUpdatedOn
                searchMain = updateDetect(searchObjs, detect.changes)
            } else {
                // For a filtered search, state comes from that filter's SearchData; a missing
                // entry or a different code also starts from an empty map.
                val searchData = data.searchList[filterId]
                searchObjs = searchData?.search ?: HashMap()

                // The filter's own hasSearchMore flag is kept only for CHANGED syncs; other types
                // take detect.itemsLeft.
                val searchMore = searchData?.hasSearchMore ?: false
                searchLastDate = searchData?.lastSearchDate

                searchObjs = if (detect.shouldReset
                        || type == SyncType.LATEST
                        || searchData == null
                        || code != searchData.code) {
                    HashMap()
                } else searchObjs

                searchObjs = updateSource(searchObjs, detect.items)

                hasSearchMore = if (type == SyncType.CHANGED) searchMore else detect.itemsLeft
                searchLastDate = if (type == SyncType.MORE) searchLastDate else detect.lastUpdatedOn
                searchMain = updateDetect(searchObjs, detect.changes)
            }
        }

        // save data
        if (filterId == null) {
            // remove bundleIds
            for ((id, removed) in data.bundleIds) {
                if (removed == null && mainMain.containsKey(id)) {
                    mainMain.remove(id)
                }
            }

            newData.lastDate = lastDate
            newData.bundleIds = data.bundleIds
            // searchList is the same map object on data and newData, so storing a filter entry
            // below also changes it on data.
            newData.searchList = data.searchList // Keep old search map
            newData.hasSearchMore = hasSearchMore
            newData.lastSearchDate = searchLastDate
            newData.main = mainMain
            newData.code = code
            newData.lastBirthday = data.lastBirthday
            newData.lastAnniversary = data.lastAnniversary
            newData.lastAnnounceHire = data.lastAnnounceHire
            newData.hasMore = hasMore
            newData.search = searchMain
        }

        if (filterId != null) {
            newData.lastDate = lastDate
            newData.searchList = data.searchList // Keep old search map
            newData.hasSearchMore = hasSearchMore
            newData.lastSearchDate = searchLastDate
            newData.main = mainMain
            newData.code = code
            newData.hasMore = hasMore
            newData.search = searchMain

            // add new one
            val oldFilter = data.searchList[filterId]
            // An existing SearchData is reused and edited in place; its lastBirthday,
            // lastAnniversary, lastAnnounceHire and bundleIds are assigned their own values again.
            // A new entry gets null dates and an empty ImmutableMap of bundle ids.
            val newFilter = oldFilter ?: SearchData()
            newData.searchList[filterId] = newFilter
            newFilter.hasSearchMore = hasSearchMore
            newFilter.lastSearchDate = searchLastDate
            newFilter.lastBirthday = oldFilter?.lastBirthday
            newFilter.search = searchMain
            newFilter.code = code
            newFilter.lastAnniversary = oldFilter?.lastAnniversary
            newFilter.lastAnnounceHire = oldFilter?.lastAnnounceHire
            newFilter.bundleIds = oldFilter?.bundleIds ?: ImmutableMap()
        }

    }

    /**
     * Picks one of the three background ids with equal chance; these are the ids that getKudosBg
     * maps to drawables.
     */
    fun randomKudosBackgroundId(): String {
        return when (Random().nextInt(3)) {
            0 -> "innovation"
            1 -> "performance"
            else -> "congratulations"
        }
    }

    /**
     * True only when the feed has a non-empty media list; a null feed gives false.
     */
    fun hasMedia(feed: FeedItem?): Boolean {
        return !CollectionHelper.isEmpty(feed?.media)
    }

    /**
     * Giphy articles are left out here because hasGifArticle covers them, so a post sets at most
     * one of the two article flags in getViewType.
     */
    fun hasArticle(feed: FeedItem?): Boolean {
        return feed?.articleDetails != null && feed.articleDetails?.type != ArticleType.Giphy
    }

    /**
     * Commenting needs all of these together: the post is not pending, comments are enabled, and
     * comment permissions exist with canCreate true.
     */
    fun allowComment(feed: FeedItem): Boolean {
        return !feed.isPending && feed.areCommentsEnabled
                && feed.commentPermissions != null && feed.commentPermissions!!.canCreate == true
    }

    /**
     * A bundle is shown only when the model's showBundle flag is set and it has at least one
     * bundle employee.
     */
    fun hasBundle(feed: FeedUIModel?): Boolean {
        return feed != null && feed.showBundle && !CollectionHelper.isEmpty(feed.bundleEmployees)
    }

    /**
     * Counts both server attachments and attachments in a post still being created locally, so an
     * unsynced post with files also gets the attachment layout.
     */
    fun hasAttachment(feed: FeedItem?): Boolean {
        val files = if (feed?.localCreateInfo != null) feed.localCreateInfo!!.attachments else null
        return !CollectionHelper.isEmpty(feed?.attachments) || !CollectionHelper.isEmpty(files)
    }

    /**
     * A null or unknown id falls back to bg_kudos_1, the same drawable used for "innovation".
     */
    fun getKudosBg(item: String?): Int {
        var resId = R.drawable.bg_kudos_1

        if (item == null) return resId

        when (item) {
            "performance" -> resId = R.drawable.bg_kudos_2
            "congratulations" -> resId = R.drawable.bg_kudos_3
            "innovation" -> resId = R.drawable.bg_kudos_1
        }

        return resId
    }

    /**
     * Compares against the string form of the parse result, which createFeedItem and createComment
     * store with toString().
     */
    fun articleParseSuccess(value: String?): Boolean {
        return StringHelper.equals(value, "ParseSuccess")
    }

    /**
     * A post that is not yet synced is always actionable; synced posts defer to the permission
     * check.
     */
    fun enableFeedAction(model: FeedUIModel): Boolean {
        return !model.feed.isSynced || enableFeedAction(model.feed)
    }

    fun hasGifArticle(detail: ArticleDetail?): Boolean {
        return detail != null && detail.type == ArticleType.Giphy
    }

    /**
     * Stateless helper that maps API social items to feed models and resolves status icons and feeling
     * labels.
     */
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
        // A null API status stays null, while any status not listed here becomes Available, so an
        // unrecognized leave type shows as an available status.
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
        // Content types not listed here fall back to TextPost, so an unknown post type is still
        // shown with the plain text layout.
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
        // Unlisted animations and a null animation both map to null.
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
        // Every API date is converted from UTC to local time through DateTimeHelper before it is
        // stored on the feed item.
        feedItem.createdOn = DateTimeHelper.utcToLocal(item.createdOn)
        feedItem.leavingOn = DateTimeHelper.utcToLocal(item.leavingOn)
        feedItem.pinnedDate = DateTimeHelper.utcToLocal(item.pinnedDate)
        feedItem.returningOn = DateTimeHelper.utcToLocal(item.returningOn)
        feedItem.publishedDate = DateTimeHelper.utcToLocal(item.publishedDate)
        feedItem.acknowledgedOn = DateTimeHelper.utcToLocal(item.acknowledgedOn)
        feedItem.favoriteCreatedOn = DateTimeHelper.utcToLocal(item.favoriteCreatedOn)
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
        // Poll details always get a list: when the API sends no answers the list is empty, not
        // null, and updatePollAnswer still returns true for it.
        if (item.pollDetails != null)
        {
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
            // The parse result is stored as a string so that articleParseSuccess can compare it
            // with "ParseSuccess".
            articleDetail.parseResult = item.articleDetails.parseResult?.toString()
            // The when has no else branch, so it must list every AttachmentType value; a new API
            // value will not compile until it is mapped here.
            articleDetail.type = if (type != null)
            {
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
        // Reactions are copied into new Reaction objects, so later changes to them do not reach
        // the API item.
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
        // These fields are assigned by reference, so the feed item and the API item share the same
        // permission, media and tag objects.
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
        // A shared post is converted by the same method, so shares nested inside shares are
        // converted too; a null shared post stays null.
        feedItem.sharedPost = createFeedItem(item.sharedPost)
        feedItem.spotlightQuestionsAndAnswers = item.spotlightQuestionsAndAnswers

        return feedItem
    }

    /**
     * Maps a leave type to its small bordered status icon; null, Available and any unlisted type
     * return null, meaning no icon.
     */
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
        // Passes true as StringHelper.equals' third argument when comparing the privacy type with
        // "Everyone".
        return StringHelper.equals(privacyType, "Everyone", true)
    }

    /**
     * Returns null for null text. Each match of the mention markup becomes a MentionModel with the
     * id from group 2 and the start and end of the whole markup. Example: "Hi @[A](x1) ok" gives
     * id "x1", start 3, end 11. rangeStart makes repeated identical markup map to successive
     * positions rather than to the first one.
     */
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
            val index = text.indexOf(match, rangeStart, false)
            val mention = matcher.group(2)
            // Group 2 is not null for any match of mentionPattern, so markup with an empty id such
            // as "@[A]()" is still added with an empty id.
            if (mention != null)
            {
                list.add(MentionModel(mention, index, match.length + index))
            }

            rangeStart = index + match.length
        }

        return list
    }

    /**
     * Only exact lowercase keys match, including multi-word keys such as "in control"; null
     * returns an empty string, and unknown names pass resource id 0 to ShareHelper.getString.
     */
    fun getFellingText(context: Context, name: String?): String
    {
        if (name == null)
        {
            return ""
        }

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

    //--------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------
    fun getReactInfo(context: Context, reactType: String?): Pair<String, Int> {
        // Maps a reaction type to its localized label and drawable. Unknown types return an empty
        // label and 0, so callers have to check for 0 before loading an icon.
        return when (reactType) {
            "Love" -> Pair(context.getString(R.string.Love), R.drawable.react_love)
            "Inspired" -> Pair(context.getString(R.string.Inspired), R.drawable.react_inspired)
            "Thinking" -> Pair(context.getString(R.string.Thinking), R.drawable.react_thinking)
            "CryingLaughter" -> Pair(context.getString(R.string.Crying_Laughter), R.drawable.react_crying_laughter)
            "ThumbsUp" -> Pair(context.getString(R.string.Like), R.drawable.react_like)
            "GoTeam" -> Pair(context.getString(R.string.Go_Team), R.drawable.react_go_team)
            "MoneyMouthFace" -> Pair(context.getString(R.string.Money_Face), R.drawable.react_money_mouth_face)
            "Angry" -> Pair(context.getString(R.string.Angry), R.drawable.react_angry)
            "Bravo" -> Pair(context.getString(R.string.Bravo), R.drawable.react_bravo)
            "Clock" -> Pair(context.getString(R.string.Clock), R.drawable.react_clock)
            "Excited" -> Pair(context.getString(R.string.Excited), R.drawable.react_excited)
            "Happy" -> Pair(context.getString(R.string.Happy), R.drawable.react_happy)
            "CheckeredStartFlag" -> Pair(context.getString(R.string.Finished), R.drawable.react_finished)
            "HandGestureOK" -> Pair(context.getString(R.string.ok), R.drawable.react_hand_gesture_ok)
            "Announcement" -> Pair(context.getString(R.string.Important), R.drawable.react_announcement)

            "GoodIdea" -> Pair(context.getString(R.string.Good_Idea), R.drawable.react_good_idea)
            "WavingHand" -> Pair(context.getString(R.string.Wave), R.drawable.react_waving_hand)
            "CheckMark" -> Pair(context.getString(R.string.Check_Mark), R.drawable.react_check_mark)
            "HighFive" -> Pair(context.getString(R.string.High_Five), R.drawable.react_high_five)
            "WatchingEyes" -> Pair(context.getString(R.string.Watching), R.drawable.react_watching_eyes)
            "SoonArrow" -> Pair(context.getString(R.string.Soon), R.drawable.react_soon_arrow)
            "Shocked" -> Pair(context.getString(R.string.Shocked), R.drawable.react_shocked)
            "Congrats" -> Pair(context.getString(R.string.Congrats), R.drawable.react_congrats)
            "WellDone" -> Pair(context.getString(R.string.Well_Done), R.drawable.react_well_done)
            "EarthGlobe" -> Pair(context.getString(R.string.Earth), R.drawable.react_earth_globe)
            "Sad" -> Pair(context.getString(R.string.Sad), R.drawable.react_sad)
            "Yay" -> Pair(context.getString(R.string.Yay), R.drawable.react_yay)
            "Cool" -> Pair(context.getString(R.string.Cool), R.drawable.react_cool)
            "ClinkingGlasses" -> Pair(context.getString(R.string.Clinking_Glass), R.drawable.react_clinking_glasses)
            else -> {
                return Pair("", 0)
            }
        }
    }

    /**
     * Edits map and items in place: each item's localSortOrder is its position in list, which
     * sortFeedModels uses to break date ties. Items with a null id are skipped but still use up an
     * index, and a repeated id replaces the earlier entry.
     */
    fun addSortOrder(map: HashMap<String, FeedItem>, list: ArrayList<FeedItem>) {
        for ((index, item) in list.withIndex()) {
            item.id?.let {
                item.localSortOrder = index
                map[it] = item
            }
        }
    }

    /**
     * Opens the detail screen only for synced posts; a post that exists only locally is ignored.
     */
    fun viewFeedDetail(context: Context, feed: FeedItem, showRequest: Boolean, addComment: Boolean = false, checkMember: Boolean = true) {
        if (feed.isSynced) {
            FeedDetailActivity.startActivity(context, feed.groupId, feed.id, addComment, showRequest, checkMember)
        }
    }

    /**
     * Loading placeholders and models without a feed are ignored. A synced post opens its detail
     * when it is published and either not pending or shown as a request; any other synced post,
     * such as a draft, a scheduled post or a pending post in the normal feed, opens the editor
     * instead.
     */
    fun openFeedDetail(context: Context, model: FeedUIModel?, addComment: Boolean = false, checkMember: Boolean = true) {
        if (model?.feed == null) return
        if (model.isEmpty) return

        val feed = model.feed ?: return
        if (feed.isSynced) {
            if (feed.isPublished && (!feed.isPending || model.showRequest)) {
                viewFeedDetail(context, feed, model.showRequest, addComment, checkMember)
            } else {
                openEditPost(context, model)
            }
        }
    }

    /**
     * Approving sends PUT and rejecting sends DELETE to the same pending-post URL; the callback
     * receives the channel and feed ids and calls the optional action. The URL is asserted
     * non-null.
     */
    fun approveOrDeletePendingFeed(context: Context, isApprove: Boolean, channelId: String?, feedId: String, action: IAction0? = null) {
        val url = WebApiUrl.getPendingPostActionUrl(feedId)
        val observable = if (isApprove) {
            NetworkHelper.obsPut(url!!, null)
        } else {
            NetworkHelper.obsDelete(url!!)
        }
        ShareHelper.executeAction(context, observable, PendingFeedResultCallback(channelId, feedId, context, action))
    }

    /**
     * Builds a new array on each access, so callers may change the returned array freely.
     */
    val supportMimeTypes: Array<String> get() {
        return arrayOf(
                "message/rfc822",
                "video/mp4",
                "video/mov",
                "video/quicktime",
                "image/png",
                "image/jpg",
                "image/jpeg",
                "image/gif",
                "application/pdf",
                "application/rtf",
                "application/vnd.ms-outlook",
                "text/plain",
                "text/csv",
                "text/comma-separated-values",
                "text/rtf",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/msword",
                "application/vnd.ms-excel",
                "application/vnd.ms-powerpoint"
        )
    }

    /**
     * Only the suffix of the lowercased string is tested, so full file names work as well as bare
     * extensions. Example: "Report.PDF" becomes "report.pdf" and passes. Null returns false.
     */
    fun isValidAttachFile(extension: String?): Boolean {
        if (extension == null) return false
        val file = extension.lowercase()
        return (file.endsWith("png") || file.endsWith("jpg") || file.endsWith("jpeg")
                || file.endsWith("gif") || file.endsWith("mp4") || file.endsWith("mov") || file.endsWith("pdf")
                || file.endsWith("txt") || file.endsWith("doc") || file.endsWith("docx")
                || file.endsWith("xls") || file.endsWith("xlsx") || file.endsWith("ppt")
                || file.endsWith("pptx") || file.endsWith("csv") || file.endsWith("rtf") || file.endsWith("msg") || file.endsWith("eml"))
    }

    /**
     * Produces HTML for a web view: active mentioned employees become anchors whose click calls
     * the script function named by mention with the employee id, and other mentions become
     * inactive spans. When hashTag is not empty, hashtags become anchors calling that function.
     * Returns null for null text; on an error the text is logged and returned as far as it was
     * converted.
     */
    fun extractLinkHtml(context: Context, feed: FeedUIModel?, text: String?, mention: String, hashTag: String): String? {
        if (text == null) return null
        val pureText = StringBuilder(text)
        val mentionMap = toMentionMap(feed?.feed?.mentions)
        try {
            val matcher = mentionPattern().matcher(pureText)
            while (matcher.find()) {
                val fullName = matcher.group()
                // The replacement position is found again with indexOf on the edited buffer, which
                // gives the first place where that exact markup still occurs.
                val startIndex = pureText.indexOf(fullName)
                val groupID = matcher.group(2) ?: continue
                val employee = mentionMap[groupID]
                // When the mention id has no employee in the post's mention list, the name written
                // inside the markup is shown.
                val displayName = if (employee == null) {
                    matcher.group(1)
                } else {
                    EmployeeHelper.getFullName(context, employee)
                }

                // Unknown employees have isActive null, so they are shown like inactive employees
                // and never get an anchor.
                if (employee?.isActive == true) {
                    val endIndex = startIndex + fullName.length

                    val format = "<a href=\"#\" style=\"text-decoration: none;\" id=\"%s\" onClick=\"%s(event.target.id);\">%s</a>"
                    // The id and display name are HTML-encoded before they go into the attribute
                    // and the anchor text.
                    val replacement = java.lang.String.format(format, TextUtils.htmlEncode(groupID), mention, TextUtils.htmlEncode(displayName ?: ""))
                    pureText.replace(startIndex, endIndex, replacement)
                } else {
                    //display as normal text
                    val endIndex = startIndex + fullName.length
                    val format = "<span class=\"inactive\">%s</span>"
                    val replacement = java.lang.String.format(format, TextUtils.htmlEncode(displayName ?: ""))
                    pureText.replace(startIndex, endIndex, replacement)
                }
            }

            if (StringHelper.isEmpty(hashTag)) {
                return pureText.toString()
            }
            //#ABCD is a hashtag
            val p = Pattern.compile("(#\\w+)")
            val m = p.matcher(pureText)
            while (m.find()) {
                val fullName = m.group()
                // A match ending in "#t" is left as it is and gets no anchor.
                if (fullName.endsWith("#t")) continue
                val startIndex = pureText.indexOf(fullName)
                val endIndex = startIndex + fullName.length

                val format = "<a href=\"#\" style=\"text-decoration: none;\" data-hashtag=\"%s\" onClick=\"%s(event.target.dataset.hashtag);\">%s</a>"
                val replacement = java.lang.String.format(format, fullName, hashTag, fullName)
                pureText.replace(startIndex, endIndex, replacement)
            }

        } catch (t: Throwable) {
            LogHelper.error(t)
        }
        return pureText.toString()
    }

    /**
     * Returns the ids of the whole bundle, this post included, sorted by id; a null or empty
     * related list returns null. Example: a post "b" with related "c" and "a" gives ["a", "b",
     * "c"]. A null id is written as an empty string.
     */
    fun getBundleIds(feed: FeedItem?): ArrayList<String>? {
        feed?.relatedBundlePosts?.let {
            if (it.isEmpty()) return null
            val currentFeed = BundleItem()
            val bundleIds = ArrayList<String>()
            currentFeed.id = feed.id
            currentFeed.groupId = feed.groupId
            //Add the current one to 1st and sort
            val allFeed: List<BundleItem> = ArrayList(it)
            (allFeed as ArrayList<BundleItem>).add(0, currentFeed)
            if (allFeed.size > 1) {
                allFeed.sortBy { bundle -> bundle.id }
            }
            //Get list ids
            for (item in allFeed) {
                val id = item.id ?: ""
                bundleIds.add(id)
            }
            return bundleIds
        }
        return null
    }

    // list: all bundle items
    // max: number of author groups picked at random first
    // return: items of the picked groups, then items of the remaining groups
    fun randomBundleList(list: List<BundleItem>?, max: Int): List<BundleItem>? {
        list?.let {
            // Lists shorter than max are returned as they are, the same instance; null also
            // returns null.
            if (it.size >= max) {
                val result = ArrayList<BundleItem>()
                //Group By
                var map = HashMap<String, ArrayList<BundleItem>>()
                for (item in list) {
                    //Get key
                    val key: String = item.newHireId ?: item.authorId ?: ""
                    var items = map[key]
                    if (items == null) {
                        items = ArrayList()
                    }
                    items.add(item)
                    map[key] = items
                }
                val size = map.keys.size

                val order = ArrayList<Int>()
                val keys = map.keys.toMutableList()
                val removeKeys = ArrayList<String>()

                // Draws group indexes at random without repeats, retrying on a repeat, until max
                // groups or all groups are picked. Example: max 3 and 5 groups puts 3 random
                // groups first, then the other 2 in map key order; the order of items inside a
                // group is kept.
                while (true) {
                    val random = Random().nextInt(size)
                    if (!order.contains(random)) {
                        order.add(random)
                        val key = keys[random]
                        val items = map[key]
                        removeKeys.add(key)
                        items?.let { itemList ->
                            for (i in itemList) {
                                result.add(i)
                            }
                        }
                        if (order.size == max || order.size == size) {
                            break
                        }
                    }
                }
                keys.removeAll(removeKeys)
                for (key in keys) {
                    val items = map[key]
                    items?.let { itemList ->
                        for (i in itemList) {
                            result.add(i)
                        }
                    }
                }
                return result
            }
        }
        return list
    }

    /**
     * Packs the type filters, search text and channel into DataParams and opens the filtered feed
     * screen.
     */
    fun openFilterFeed(context: Context, list: List<String>?, channelId: String?, isCompanyFeed: Boolean, search: String = "") {
        val data = DataParams()
        data.feedFilterTypes = list
        data.search = search
        data.isCompanyFeed = isCompanyFeed
        data.channelId = channelId
        FilterFeedActivity.startActivity(context, data)
    }

    /**
     * Comment version of approveOrDeletePendingFeed: PUT to approve, DELETE to reject, both on the
     * pending-comment URL.
     */
    fun approveOrDeletePendingComment(context: Context, isApprove: Boolean, channelId: String?, commentId: String, action: IAction0? = null) {
        val url = UrlHelper.pendingCommentActionUrl(commentId)
        val observable = if (isApprove) {
            NetworkHelper.obsPut(url, null)
        } else {
            NetworkHelper.obsDelete(url)
        }
        ShareHelper.executeAction(context, observable, PendingCommentResultCallback(channelId, commentId, context, action))
    }

    /**
     * Converts an API comment into a CommentItem. When permissions are present, canCreate is
     * always set to true and only canDelete comes from the API. Article details are mapped in the
     * same way as in createFeedItem.
     */
    fun createComment(item: SocialComment): CommentItem {
        val comment = CommentItem()
        comment.id = item.id
        comment.isPending = item.isPending
        comment.createdOn = item.createdOn
        comment.likeCount = item.likeCount
        comment.postId = item.postId
        comment.groupId = item.groupId
        comment.isCommentEdited = item.isCommentEdited
        comment.content = item.content
        comment.authorId = item.authorId
        comment.postOwnerId = item.postOwnerId
        comment.isLikedByLoggedInUser = item.isLikedByLoggedInUser

        val permission = item.permissions
        if (permission != null) {
            val itemPermission = CommentPermission()
            itemPermission.canCreate = true
            itemPermission.canDelete = permission.canDelete
            comment.permissions = itemPermission
        }

        if (item.articleDetails != null) {
            val type = item.articleDetails.type
            comment.articleDetails = ArticleDetail().apply {
                title = item.articleDetails.title
                summary = item.articleDetails.summary
                imageUrl = item.articleDetails.imageUrl
                articleUrl = item.articleDetails.articleUrl
                imageWidth = item.articleDetails.imageWidth
                imageHeight = item.articleDetails.imageHeight
                parseResult = item.articleDetails.parseResult?.toString()
                this.type = when (type) {
                    null -> null
                    ArticleDetails.AttachmentType.Website -> ArticleType.Website
                    ArticleDetails.AttachmentType.Image -> ArticleType.Image
                    ArticleDetails.AttachmentType.YoutubeVideo -> ArticleType.YoutubeVideo
                    ArticleDetails.AttachmentType.VimeoVideo -> ArticleType.VimeoVideo
                    ArticleDetails.AttachmentType.VevoVideo -> ArticleType.VevoVideo
                    ArticleDetails.AttachmentType.Giphy -> ArticleType.Giphy
                }
            }
        }
        return comment
    }

    /**
     * A range is refused when its start or end lies inside any span, ends included. Example: with
     * a span over 5..10, the range 10..15 is refused because 10 lies in 5..10. A range such as
     * 0..20 that fully encloses the span is accepted, because neither of its ends lies inside.
     */
    fun checkSpan(start: Int, end: Int, builder: SpannableStringBuilder): Boolean {
        val spans: Array<Any> = builder.getSpans(0, builder.length, Any::class.java)
        for (span in spans) {
            val spanStart = builder.getSpanStart(span)
            val spanEnd = builder.getSpanEnd(span)
            if (start in (spanStart..spanEnd) || end in (spanStart..spanEnd)) {
                return false
            }
        }
        return true
    }

    fun openPageDetail(context: Context, pageId: String?, title: String?) {
        pageId ?: return
        // A null page id does nothing; otherwise the page is loaded and the callback opens it with
        // the given title.
        NetworkHelper.executeNetwork(context, PageDetailLoader(pageId), OpenPageDetailCallback(context, title))
    }

    /**
     * Writes each map key into its value's id, so the values passed in are changed. The list
     * follows HashMap iteration order, and a null map returns null.
     */
    fun toFileInfoList(map : HashMap<String, ApiFileInfo>?) : ArrayList<ApiFileInfo>? {
        return if (map == null) null
                else ArrayList<ApiFileInfo>().also {
                    for (entry in map.entries) {
                        entry.value.id = entry.key
                        it.add(entry.value)
                    }
                }
    }

    /**
     * Deletes the local files a post being created still holds: pictures, attachments, the cover
     * image and media. Parts that are missing are skipped, except the cover, which is always
     * handed to deleteFileInfo, even when it is null.
     */
    fun deleteFeedFile(feed : FeedItem) {
        feed.localCreateInfo?.pictures?.let { pics ->
            for (pic in pics) {
                ShareHelper.deleteFileInfo(pic)
            }
        }

        feed.localCreateInfo?.attachments?.let { files ->
            for (file in files) {
                ShareHelper.deleteFileInfo(file)
            }
        }
        ShareHelper.deleteFileInfo(feed.localCreateInfo?.coverImage)
        toFileInfoList(feed.localCreateInfo?.mediaMap)?.let { files ->
            for (file in files) {
                ShareHelper.deleteFileInfo(file)
            }
        }
    }

    /**
     * Only picture files of a local comment are deleted.
     */
    fun deleteCommentFile(comment : CommentItem) {
        comment.localCreateInfo?.pictures?.let { pics ->
            for (pic in pics) {
                ShareHelper.deleteFileInfo(pic)
            }
        }
    }

    /**
     * Collects non-empty resource ids in list order; a null list returns null, and a list with no
     * ids returns an empty list.
     */
    fun getResourceIds(list : List<ApiFileInfo>?) : ArrayList<String>? {
        if (list == null) return null
        val result = ArrayList<String>()
        for (item in list) {
            if (!StringHelper.isEmpty(item.resourceId)) {
                result.add(item.resourceId)
            }
        }

        return result
    }

    /**
     * A post counts as a weather alert when it carries a non-empty weather alert feature id.
     */
    fun isWeatherAlert(feed : FeedItem?) : Boolean {
        return !StringHelper.isEmpty(feed?.weatherAlertFeatureId)
    }

    /**
     * Folds bundles in a loaded page, editing list and data in place. Posts already known in
     * bundleIds are dropped and counted. A bundle head has its related posts removed from the page
     * and from data.main, and its related list may be shuffled. Returns the bundles whose last
     * post is not loaded yet, plus whether every post in the page was already known. Search mode
     * returns an empty result without changes, and a null or empty list, or one that is not an
     * ArrayList, returns null.
     */
    fun updateBundles(latest : Boolean, isSearch: Boolean, filterId: Long?, list : List<FeedItem>?, data: MapFilterData<FeedItem>) : Pair<ArrayList<MissingBundleModel>, Boolean>? {
        if (list == null || list.isEmpty() || list !is ArrayList<FeedItem>)
            return null
        if (isSearch) {
            return Pair(ArrayList(), false) // bundles are not supported in search
        }
        if (latest) {
            if (!isSearch) {
                // A latest sync clears the recorded bundle state before the page is checked again.
                data.clearBundle()
            }else {
                data.searchList[filterId]?.clearBundle()
            }
        }
        val originSize = list.size
        // Related posts are found in the page by id; when ids repeat, the last item with that id
        // is used.
        val keyMap = list.associateBy { it.id }
        val removeList = ArrayList<FeedItem>()
        val removeKey = HashMap<String, String?>()
        val filterList = ArrayList<MissingBundleModel>()
        val searchData = if (!isSearch) null else data.searchList[filterId]
        val bgIds = if (!isSearch) data.bundleIds else searchData?.bundleIds ?: ImmutableMap<String, String?>()
        var removeCount = 0
        for (item in list) {
            val id = item.id ?: continue
            if (bgIds.containsKey(id)){
                removeCount++
                removeList.add(item)
                continue
            }

            val type = item.contentType
            val relatedBundlePosts = item.relatedBundlePosts
            if (relatedBundlePosts != null && !relatedBundlePosts.isNullOrEmpty()) {
                removeKey[id] = id
                var isLastMissing = false
                for (p in relatedBundlePosts) {
                    val pId = p.id ?: continue
                    keyMap[pId]?.let {
                        removeList.add(it)
                    }
                    // Only the final related post decides whether the bundle counts as missing.
                    // Example: related [a, b, c] with a and b on the page but not c adds
                    // MissingBundleModel(type, headId, "c").
                    isLastMissing = keyMap[pId] == null
                    removeKey[pId] = null
                    // Every related post's date, and then the head's date below, goes to
                    // updateBundleDate, which keeps the oldest time seen per bundle type.
                    updateBundleDate(isSearch, type, p.createdOn, data, searchData)
                }
                // the last bundled post is not loaded yet, so the rest of the bundle is missing
                if (isLastMissing && relatedBundlePosts.isNotEmpty()) {
                    filterList.add(MissingBundleModel(item.contentType, id, relatedBundlePosts.last().id ?: ""))
                }
                if (canRandomBundle(item.contentType)) {
                    // Only birthday, new-hire and anniversary bundles are shuffled, with three
                    // author groups placed first.
                    item.relatedBundlePosts = randomBundleList(relatedBundlePosts, 3)
                }
            }

            updateBundleDate(isSearch, type, item.createdOn, data, searchData)
        }

        list.removeAll(removeList)
        if (!isSearch) {
            if (removeKey.isNotEmpty()) {
                val tmpMap = HashMap((data.main))
                for (entry in removeKey.entries) {
                    if (entry.value == null) tmpMap.remove(entry.key)
                }
                data.main = tmpMap
            }
            // The head ids (mapped to themselves) and folded ids (mapped to null) are merged into
            // bundleIds, which updateMapFilter later uses to keep folded posts out of main.
            data.bundleIds = bgIds.addMap(removeKey)
        }else {
            data.searchList[filterId]?.let {
                it.bundleIds = bgIds.addMap(removeKey)
            }
        }
        // The flag is true only when every post in the page was already in bundleIds. Example: a
        // page of 4 posts that were all bundled before gives true, and a page with one new post
        // gives false.
        return Pair(filterList, removeCount == originSize)
    }

    /**
     * Always returns a shallow copy without id, even when the id is absent.
     */
    fun deleteItem(id : String, map : HashMap<String, FeedItem>) : HashMap<String, FeedItem> {
        val tmpList = HashMap((map))
        tmpList.remove(id)
        return tmpList
    }

    /**
     * Promotes the first related post when a bundle head is deleted. The new head comes from
     * bundle, then from map, or else is a clone of the old head given the related post's id,
     * author, new-hire id and date and marked as not stored locally. Its related list is the old
     * one minus that first entry. Neither map is changed, and a head without related posts returns
     * null.
     */
    fun deleteBundleItem(id : String, bundle : HashMap<String, FeedItem>, map : HashMap<String, FeedItem>) : FeedItem? {
        val item = map[id]
        var newItem : FeedItem? = null

        if (item?.relatedBundlePosts?.isNotEmpty() == true) {
            val topModel = item.relatedBundlePosts?.first()
            val mutableList = item.relatedBundlePosts?.let {
                ArrayList((it))
            } ?: ArrayList()
            newItem = bundle.get(topModel?.id) ?: map.get(topModel?.id)
            mutableList.removeFirstOrNull()
            if (newItem == null) {
                newItem = item.clone()
                newItem.id = topModel?.id
                newItem.authorId = topModel?.authorId
                newItem.isLocalExist = false
                newItem.newHireId = topModel?.newHireId
                newItem.createdOn = topModel?.createdOn ?: newItem.createdOn
            }
            newItem.relatedBundlePosts = mutableList
        }
        return newItem
    }

    /**
     * Works on a shallow copy: add is stored, the first bundle that lists id loses that entry, and
     * the id itself is removed. The items are shared with map, so the shortened relatedBundlePosts
     * and new lastChanged are also seen through the original map.
     */
    @Suppress("UNCHECKED_CAST")
    fun addAndDeleteItem(add : FeedItem?, id : String, map : HashMap<String, FeedItem>) : HashMap<String, FeedItem> {
        val tmpList = HashMap(map)
        if (add != null) {
            // the added item is stored under its id even when that id is null
            tmpList[add.id] = add
        }
        for (entry in tmpList.entries) {
            val bundle = entry.value.relatedBundlePosts ?: continue
            val bundleItem = bundle.firstOrNull { it.id == id } ?: continue
            val mutableList = ArrayList(bundle)
            mutableList.remove(bundleItem)
            entry.value.relatedBundlePosts = mutableList
            entry.value.lastChanged = Date().time
            break
        }
        tmpList.remove(id)
        return tmpList
    }

    /**
     * The replied comment id is passed only when showReply is set. All other notification fields
     * are copied into DataParams, and the detail screen opens on the notification's group and
     * post.
     */
    fun openCommentDetail(context : Context, notification: Notification, showReply : Boolean) {

        val dataParams = DataParams()
        dataParams.isTagged = notification.isTagged
        dataParams.commentId = notification.commentId
        dataParams.employeeId = notification.employeeId

        // Add notificationType to dataParams
        dataParams.notificationType = notification.type

        dataParams.postOwnerId = notification.postOwnerId
        dataParams.notificationMessage = notification.notificationMessage
        dataParams.repliedCommentOwnerId = notification.repliedCommentOwnerId

        dataParams.repliedId = if (showReply) notification.repliedCommentId else null
        drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity.startActivity(context, notification.groupId, notification.postId, dataParams)
    }

    /**
     * Builds the detail intent without starting it; unlike openCommentDetail, it does not set
     * isTagged.
     */
    fun commentDetailIntent(context : Context, channelId : String?, feedId : String?, commentId : String?,type: NotificationType?
                            ,repliedId : String?, postOwnerId : String?, repliedCommentOwnerId: String?, employeeId: String?
                            , notificationMessage: NotificationMessage?) : Intent{
        val params = DataParams()
        params.commentId = commentId
        params.notificationMessage = notificationMessage
        params.postOwnerId = postOwnerId
        params.repliedCommentOwnerId = repliedCommentOwnerId

        params.repliedId = repliedId
        params.notificationType = type
        params.employeeId = employeeId
        return drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity.getIntent(context, channelId, feedId,params)
    }

    /**
     * Matches the server's English template exactly and picks the localized string; any other
     * template, or a missing message, uses the "commented on your post" text. The author name
     * comes from the message data, then from name, then an empty string. Example: the kudos
     * template gives the localized kudos text with the placeholder replaced by the author.
     */
    fun getCommentText(ctx: Context, name : String?, message: NotificationMessage?) : String{
        val authorFullName = message?.messageData?.commentAuthorFullName ?: (name ?: "")
        val text = when(message?.messageTemplate ?: ""){
            "**{commentAuthorFullName}** commented on your promotion." -> ShareHelper.getString(ctx, R.string.name_commented_on_your_promotion)
            "**{commentAuthorFullName}** commented on a poll you were tagged in." -> ShareHelper.getString(ctx, R.string.name_commented_on_a_poll_you_were_tagged_in)
            "**{commentAuthorFullName}** commented on your kudos." -> ShareHelper.getString(ctx, R.string.name_commented_on_your_kudos)
            "**{commentAuthorFullName}** commented on a post you were tagged in." -> ShareHelper.getString(ctx, R.string.name_commented_on_a_post_you_were_tagged_in)
            "**{commentAuthorFullName}** also commented on a post." -> ShareHelper.getString(ctx, R.string.name_also_commented_on_a_post)
            else -> ShareHelper.getString(ctx, R.string.name_commented_on_your_post)
        }
        return text.replace("{commentAuthorFullName}",authorFullName,false)
    }

    /**
     * Only the tagged-comment template has its own text; every other template uses "reacted to
     * your comment", with the same author fallbacks as getCommentText.
     */
    fun getLikeCommentText(ctx: Context, name : String?, message: NotificationMessage?) : String{
        val authorFullName = message?.messageData?.commentAuthorFullName ?: (name ?: "")
        val text = when(message?.messageTemplate ?:""){
            "**{commentAuthorFullName}** reacted to a comment you were tagged in." -> ShareHelper.getString(ctx, R.string.name_reacted_to_a_comment_you_were_tagged_in)
            else -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_comment)
        }
        return text.replace("{commentAuthorFullName}",authorFullName,false)
    }

    fun getInAppReactionText(ctx: Context, name : String?, message: NotificationMessage?) : String{
        // Reaction notifications use the postReactionAuthor field and placeholder instead of
        // commentAuthorFullName; unknown templates use the generic "reacted to your post" text.
        val authorFullName = message?.messageData?.postReactionAuthor ?: (name ?: "")

        val text = when (message?.messageTemplate ?: "") {
            "**{postReactionAuthor}** reacted to a post you were tagged in." -> ShareHelper.getString(ctx, R.string.name_reacted_to_a_post_you_were_tagged_in)
            "**{postReactionAuthor}** reacted to your **Poll**." -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_Poll)
            "**{postReactionAuthor}** reacted to your kudos." -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_kudos)
            "**{postReactionAuthor}** reacted to your promotion." -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_promotion)
            "**{postReactionAuthor}** reacted to your **Advocacy**." -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_Advocacy)
            "**{postReactionAuthor}** reacted to your **New Hire** post." -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_New_Hire_post)
            "**{postReactionAuthor}** reacted to your **Announcement**." -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_Announcement)
            "**{postReactionAuthor}** reacted to your **Event**." -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_Event)
            else -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_post)
        }
        return text.replace("{postReactionAuthor}", authorFullName, false)
    }

    /**
     * A signature counts when it has either a typed signature or an uploaded resource id.
     */
    fun hasSignature(model : SignatureModel?): Boolean{
        return model != null && (!StringHelper.isEmpty(model.userSignature) || !StringHelper.isEmpty(model.resourceId))
    }

    fun getBundleNotificationText(ctx: Context, message: NotificationMessage?): String{
        // The channel name fills the {channelName} placeholder; a missing name gives an empty
        // string.
        val groupName = message?.messageData?.channelName ?: ""

        val text = when (message?.messageTemplate ?: "") {

            "A Spotlight has been posted in {channelName}." -> {
                ShareHelper.getString(
                    ctx,
                    R.string.a_spotlight_has_been_posted_in_name
                )
            }

            "A Birthday has been posted in {channelName}." -> {
                ShareHelper.getString(
                    ctx,
                    R.string.a_birthday_has_been_posted_in_name
                )
            }

            "An Anniversary has been posted in {channelName}." -> {
                ShareHelper.getString(
                    ctx,
                    R.string.an_anniversary_has_been_posted_in_name
                )
            }

            "Multiple New Hires have been posted in {channelName}." -> {
                ShareHelper.getString(
                    ctx,
                    R.string.multi_new_hires_have_been_posted_in_name
                )
            }


            "A New Hire has been posted in {channelName}." -> {
                ShareHelper.getString(
                    ctx,
                    R.string.a_new_hire_has_been_posted_in_name
                )
            }

            "Multiple Spotlights have been posted in {channelName}." -> {
                ShareHelper.getString(
                    ctx,
                    R.string.multi_spotlights_have_been_posted_in_name
                )
            }

            "Multiple Birthdays have been posted in {channelName}." -> {
                ShareHelper.getString(
                    ctx,
                    R.string.multi_birthdays_have_been_posted_in_name
                )
            }

            "Multiple Anniversaries have been posted in {channelName}." -> {
                ShareHelper.getString(
                    ctx,
                    R.string.multi_anniversaries_have_been_posted_in_name
                )
            }

            else -> message?.messageTemplate ?: ""
        }
        return text.replace("{channelName}", groupName , false)
    }

    /**
     * The screen title depends on the bundle type, with a generic "Posts" title for unknown types.
     */
    fun getBundleIntent(ctx: Context, type: String?, bundleFeedId: String): Intent {
        val params = DataParams().apply {
            bundledPostsNotificationId = bundleFeedId
            title = when (type) {
                "BirthdayPostBundled" -> ShareHelper.getString(ctx, R.string.happy_birthdays)
                "AnniversaryPostBundled" -> ShareHelper.getString(ctx, R.string.happy_anniversaries)
                "NewHirePostBundled" -> ShareHelper.getString(ctx, R.string.new_hires)
                "SpotlightPostBundled" -> ShareHelper.getString(ctx, R.string.Spotlights)
                else -> ShareHelper.getString(ctx, R.string.Posts)
            }
        }
        return BundleFeedActivity.getIntent(ctx, params)
    }

    /**
     * Replaces an existing entry in map in place and returns true; returns false without adding
     * when id is absent. The bundle list, localSortOrder and isExpanded are carried over from the
     * stored item because they are set locally and a new copy from the server does not carry them.
     */
    fun updateFeedItem(
        map: HashMap<String, FeedItem>,
        feed: FeedItem,
        id: String
    ): Boolean {
        map[id]?.also {
            feed.relatedBundlePosts = it.relatedBundlePosts
            feed.localSortOrder = it.localSortOrder
            feed.isExpanded = it.isExpanded
            map[id] = feed
            return true
        }
        return false
    }

    /**
     * Returns the same map instance when id is absent and a shallow copy without it otherwise, so
     * callers can tell whether anything changed by checking identity.
     */
    fun deleteFeedItem(id: String, map: HashMap<String, FeedItem>): HashMap<String, FeedItem> {
        if (!map.containsKey(id))
            return map

        return HashMap(map).apply { remove(id) }
    }

    fun getFeedView(parent: ViewGroup): View {
        // Inflates with attachToRoot false so the RecyclerView attaches the row itself.
        return LayoutInflater.from(parent.context).inflate(R.layout.view_feed_item, parent, false)
    }

    // Base content type plus additive feature flags, decoded again by getRealViewType
    fun getViewType(model: FeedUIModel?): Int {
        val type = model?.feed?.contentType ?: ContentType.TextPost
        // Base types run from 1 to 13 and every flag is larger than the sum of all smaller flags
        // plus 13, so getRealViewType can strip the flags greedily from the largest down. Example:
        // a kudos post with media and attachments gives 3 + 100 + 1600 = 1703, which decodes to
        // hasAttachment and hasMedia with base 3. A new flag must keep this property.
        var viewType = when (type) {
            ContentType.PollPost -> 2
            ContentType.KudosPost -> 3
            ContentType.BirthdayPost -> 4
            ContentType.LeaveRequestPost -> 5
            ContentType.WorkAnniversaryPost -> 6
            ContentType.AvailabilityStatusPost -> 7
            ContentType.CompanyEventPost -> 8
            ContentType.AnnounceHirePost -> 9
            ContentType.SpotlightPost -> 10
            ContentType.PagePost -> 11
            ContentType.PromotionPost -> 12
            else -> 1
        }
        // An announcement replaces the content-type base, so a poll marked as an announcement uses
        // the announcement holder.
        if (model?.feed?.isCompanyAnnouncement == true)
            viewType = 13

        if (hasMedia(model?.feed))
            viewType += 100

        if (hasGifArticle(model?.feed?.articleDetails))
            viewType += 200

        if (hasArticle(model?.feed))
            viewType += 400

        if (hasBundle(model))
            viewType += 800

        if (hasAttachment(model?.feed))
            viewType += 1600

        if (model?.hasThankCongrats == true)
            viewType += 3200

        if (model?.emptySharePost == true)
            viewType += 6400

        if (model?.share != null)
            viewType += 12800

        if (model?.isStaticStyle == true)
            viewType += 25600

        if (isWeatherAlert(model?.feed))
            viewType += 51200

        return viewType
    }

    @JvmOverloads
    fun getViewHolder(
        parent: ViewGroup,
        viewType: Int,
        showReact: Boolean = true,
        showDetail: Boolean = false,
        action: IAction1<in ExtraFeedHolder>? = null
    ) = getViewHolder(getFeedView(parent), viewType, showReact, showDetail, action)

    /**
     * Decodes viewType into the feature flags on a fresh ExtraFeedHolder, sets showReact, then
     * lets action change extra before the holder is built. Base 1 and any unknown base give
     * TextViewHolder, and showDetail reaches only the event, page and announcement holders.
     */
    @JvmOverloads
    fun getViewHolder(
        view: View,
        viewType: Int,
        showReact: Boolean,
        showDetail: Boolean = false,
        action: IAction1<in ExtraFeedHolder>? = null
    ): TextViewHolder {
        val extra = ExtraFeedHolder()
        val value = getRealViewType(viewType, extra)
        extra.showReact = showReact
        action?.call(extra)
        return when (value) {
            2 -> PollViewHolder(view, extra)
            3 -> KudosViewHolder(view, extra)
            4 -> BirthdayViewHolder(view, extra)
            5 -> LeaveStatusHolder(view, extra)
            6 -> AnniversaryViewHolder(view, extra)
            7 -> StatusViewHolder(view, extra)
            8 -> CompanyEventViewHolder(view, extra, showDetail)
            9 -> AnnounceHireViewHolder(view, extra)
            10 -> SpotlightViewHolder(view, extra)
            11 -> PageViewHolder(view, extra, showDetail)
            12 -> PromotionViewHolder(view, extra)
            13 -> AnnouncementViewHolder(view, extra, showDetail)
            else -> TextViewHolder(view, extra)
        }
    }

    // region private

    private fun mentionPattern(): Pattern = Pattern.compile("@\\[(.*?)\\]\\((.*?)\\)")
    private fun hashTagPattern(): Pattern = Pattern.compile("#\\w+")

    /**
     * combineLatest emits only after every source has emitted once, and again whenever any of them
     * changes. A null network stream is replaced by one emission of (true, now), so the result is
     * built as if online. Returns null when any of the three stores is missing.
     */
    private fun obsFeedData(
        channelId: String?,
        sortDesc: Boolean,
        network: Observable<Pair<Boolean, Date>>?,
        checkPending: IFunction1<in FeedItem, Boolean>?,
        feedData: IFunction1<in FeedData, ImmutableMap<String, FeedItem>?>?
    ): Observable<Collection<FeedUIModel>>? {
        val online = network ?: Observable.just(Pair(true, Date()))
        val obsF = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsO = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsE = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        return if (obsF != null && obsO != null && obsE != null)
            Observable.combineLatest(obsF, obsE, obsO, online,
                FeedDataProvider(channelId, feedData, checkPending, sortDesc)::invoke)
        else null
    }

    // Strips the feature flags added by getViewType into extra and returns the base type
    private fun getRealViewType(viewType: Int, extra: ExtraFeedHolder): Int {
        var value = viewType
        // The flags must be tested from the largest down; testing a small flag first would
        // subtract it from a value that only holds larger ones.
        if (value >= 51200) {
            value -= 51200
            extra.isWeatherAlert = true
        }
        if (value >= 25600) {
            value -= 25600
            extra.isStatic = true
        }
        if (value >= 12800) {
            value -= 12800
            extra.hasShare = true
        }
        if (value >= 6400) {
            value -= 6400
            extra.emptyShare = true
        }
        if (value >= 3200) {
            value -= 3200
            extra.hasThankCongrats = true
        }
        if (value >= 1600) {
            value -= 1600
            extra.hasAttachment = true
        }
        if (value >= 800) {
            value -= 800
            extra.hasBundle = true
        }
        if (value >= 400) {
            value -= 400
            extra.hasArticle = true
        }
        if (value >= 200) {
            value -= 200
            extra.hasGifArticle = true
        }
        if (value >= 100) {
            value -= 100
            extra.hasMedia = true
        }
        return value
    }

    /**
     * Adds local posts still waiting to sync to result. A post qualifies when it has no create
     * info, or when it is not scheduled, does not need approval and is not a draft. A model is
     * added only when update returns true; null counts as false.
     */
    internal fun addPendingItem(
        result: MutableList<FeedUIModel>,
        data: FeedData,
        filter: FeedFilter,
        online: Pair<Boolean, Date>,
        update: IFunction1<in FeedUIModel, out Boolean?>
    ) {
        data.pendingItems.forEach {
            val create = it.localCreateInfo
            if (create == null ||
                    ((create.publishedDate == null) && !create.mustApproved && !create.saveAsDraft)) {
                val model = FeedUIModel(it, filter.search, online.first)
                // lastChanged becomes at least the time of the network emission, so each new
                // connectivity value yields models with a newer lastChanged.
                model.lastChanged = DateHelper.maxTime(model.lastChanged, online.second.time)
                if (update.call(model) == true)
                    result.add(model)
            }
        }
    }

    /**
     * Kudos posts open the kudos editor with the badge, recipients and background; other posts
     * open the normal editor, passing a content type only for promotions and new-hire posts.
     * updateDate is passed only for unpublished posts, so a scheduled time is kept while editing.
     */
    private fun openEditPost(context: Context, model: FeedUIModel) {
        val feed = model.feed
        val updateDate = if (feed.isPublished) null else feed.publishedDate
        if (feed.contentType == ContentType.KudosPost) {
            val badge = feed.badge
            val users = feed.givenToEmployeeIds?.let{ ArrayList(it) } ?: arrayListOf()
            val kudosBgItem = KudosHelper.getKudosBgItem(
                feed.kudosBackgroundImageId,
                feed.kudosBackgroundTextColor,
                feed.kudosBackgroundOverlayColor,
                feed.kudosBackgroundCropParameters
            )
            context.startActivity(
                CreatePostActivity.getIntent(
                    context, feed.groupId, feed.id, feed.sharedPost?.id, badge, null, users, true,
                    feed.kudosBackgroundImageName, updateDate, kudosBgItem
                )
            )
        } else {
            val type = when (feed.contentType) {
                ContentType.PromotionPost -> NgSocContentType.PromotionPost
                ContentType.AnnounceHirePost -> NgSocContentType.AnnounceHirePost
                else -> null
            }
            CreatePostActivity.startActivity(
                context, feed.groupId, feed.id, type, true, updateDate,
                feed.isCompanyAnnouncement
            )
        }
    }

    // endregion

    private fun toMentionMap(list: List<MentionModel>?): Map<String, Employee> {
        // Mentions without an employee are skipped; when ids repeat, the last employee wins.
        if (list == null)
            return HashMap()

        return HashMap<String, Employee>().apply {
            list.forEach { m ->
                m.employee?.also { put(m.employeeId, it) }
            }
        }
    }

    private fun canRandomBundle(type: ContentType?): Boolean {
        // These are the bundle types whose related posts randomBundleList shuffles.
        return  type == ContentType.BirthdayPost || type == ContentType.AnnounceHirePost ||
                type == ContentType.WorkAnniversaryPost
    }

    /**
     * Keeps, per bundle type, the oldest UTC time seen. The stored value is read from data even in
     * search mode, but the new time is written to searchData there. Example: lastBirthday 1000
     * with a new time 800 sets 800, while 1200 leaves it unchanged. A null date and other types do
     * nothing.
     */
    private fun updateBundleDate(
        isSearch: Boolean,
        type: ContentType?,
        date: Date?,
        data: MapFilterData<FeedItem>,
        searchData: SearchData<FeedItem>?
    ) {
        if (date == null) return

        val time = DateHelper.toUTC(date).time
        when (type) {
            ContentType.BirthdayPost -> {
                data.lastBirthday?.also {
                    if (it <= time)
                        return
                }
                if (!isSearch)
                    data.lastBirthday = time
                else
                    searchData?.lastBirthday = time
            }
            ContentType.WorkAnniversaryPost -> {
                data.lastAnniversary?.also {
                    if (it <= time)
                        return
                }
                if (!isSearch)
                    data.lastAnniversary = time
                else
                    searchData?.lastAnniversary = time
            }
            ContentType.AnnounceHirePost -> {
                data.lastAnnounceHire?.also {
                    if (it <= time)
                        return
                }
                if (!isSearch)
                    data.lastAnnounceHire = time
                else
                    searchData?.lastAnnounceHire = time
            }
            else -> {}
        }
    }

    /**
     * Builds max placeholder models marked isEmpty, which openFeedDetail ignores. Ids are "feed_"
     * plus i + extra, so max 3 with extra 10 gives feed_10, feed_11 and feed_12, and extra lets a
     * second batch avoid ids of the first.
     */
    internal fun getLoadingFeedItems(max: Int, online: Boolean, search: String? = null, extra: Int = 0): Collection<FeedUIModel> {
        val models = ArrayList<FeedUIModel>()
        for (i in 0 until max) {
            val feed = FeedItem()
            val model = FeedUIModel(feed, search, online)
            feed.id = "feed_" + (i + extra)
            model.isEmpty = true
            models.add(model)
        }
        return models
    }

    /**
     * Adds the comment only when the feed's comment data holds it and its employees resolve;
     * isParent is set after the model is added, on the same object.
     */
    internal fun addCommentUIModel(
        result: MutableList<CommentUIModel>,
        f: FeedState,
        e: EmployeeState,
        isInGroup: Boolean,
        feedId: String,
        commentId: String?,
        isParent: Boolean? = null
    ) {
        val data = f.commentMap.get(feedId)
        data?.getCommentById(commentId)?.also { item ->
            val model = CommentUIModel(item, isInGroup)
            if (model.updateEmployee(e.employeeMap, f)) {
                result.add(model)
                model.isParent = isParent
            }
        }
    }

    // Builds observable feed, comment and posting-info streams from the feed,
    // organization, employee and setting stores.
    fun obsPostingInfo(): Observable<PostingInfo>? {
        // Returns null when the channel stream or the feed store is missing.
        val obsChannels = ChannelHelper.obsMyChannels(null) ?: return null
        val store = StoreFactory.getStore(FeedStore::class.java) ?: return null
        return Observable.combineLatest(store.obsState(), obsChannels) { feed, channels ->
            val info = PostingInfo()
            val postingInfo = feed.postingInfo
            info.channelId = postingInfo.channelId
            // Look up the selected channel among the user's channels
            val channel = if (postingInfo.channelId != null) {
                // The selected channel is found by id among the user's channels; a channel that is
                // not found leaves null for the admin check.
                channels.firstOrNull { info.channelId == it.channel.id }?.channel
            } else {
                null
            }
            info.isChannelAdminOrModerator = ChannelHelper.isAdminOrModerator(channel?.memberType)
            // The id lists are copied so that the emitted info shares no lists with the store
            // state.
            info.locationIds = ArrayList(postingInfo.locationIds)
            info.divisionIds = ArrayList(postingInfo.divisionIds)
            info.departmentIds = ArrayList(postingInfo.departmentIds)
            info
        }
    }

    /**
     * Without a channel-info stream the detail is built from three stores; with one it is added as
     * a fourth source and a different provider is used. Returns null when any store is missing.
     */
    fun obsFeedDetailUI(
        channelId: String?,
        feedId: String?,
        obsChannelInfo: Observable<PostRestrictModel>?
    ): Observable<FeedUIModel>? {
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        if (obsFeed == null || obsOrg == null || obsEmp == null) {
            return null
        }

        return if (obsChannelInfo == null) {
            Observable.combineLatest(obsFeed, obsEmp, obsOrg, FeedDetailBuilder(channelId, feedId)::invoke)
        } else {
            Observable.combineLatest(
                obsFeed,
                obsEmp,
                obsOrg,
                obsChannelInfo,
                FeedDetailUIProvider(channelId, feedId)::invoke
            )
        }
    }

    fun obsFeedUI(
        syncCode: Long,
        employee: Employee?,
        isCompany: Boolean,
        obsFilter: Observable<FeedFilter>,
        obsNetwork: Observable<Pair<Boolean, Date>>
    ): Observable<Collection<FeedUIModel>>? {
        // Returns null when any store or the merged post-restriction stream is missing.
        val obsMergePostRestriction = ChannelHelper.obsMergePostRestriction()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsFeed == null || obsOrg == null || obsEmp == null || obsMergePostRestriction == null) {
            return null
        }

        // The source order here must match the parameter order of FeedListBuilder. It differs from
        // obsChannelFeedUI, where organization comes before the filter and the post restriction
        // comes after it.
        return Observable.combineLatest(
            obsFeed,
            obsEmp,
            obsMergePostRestriction,
            obsOrg,
            obsFilter,
            obsNetwork,
            FeedListBuilder(isCompany, employee, syncCode)::invoke
        )
    }

    /**
     * Here organization comes before the filter and the post restriction comes after it, matching
     * ChannelFeedUIProvider's parameters.
     */
    fun obsChannelFeedUI(
        syncCode: Long,
        employee: Employee?,
        channelId: String,
        obsFilter: Observable<FeedFilter>,
        obsNetwork: Observable<Pair<Boolean, Date>>
    ): Observable<Collection<FeedUIModel>>? {
        val obsMergePostRestriction = ChannelHelper.obsMergePostRestriction()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsFeed == null || obsOrg == null || obsEmp == null || obsMergePostRestriction == null) {
            return null
        }

        return Observable.combineLatest(
            obsFeed,
            obsEmp,
            obsOrg,
            obsFilter,
            obsMergePostRestriction,
            obsNetwork,
            ChannelFeedUIProvider(channelId, employee, syncCode)::invoke
        )
    }

    /**
     * Builds one employee's post stream from four sources, and returns null when any of them is
     * missing.
     */
    fun obsEmployeeFeed(employeeId: String): Observable<Collection<FeedUIModel>>? {
        val obsMergePostRestriction = ChannelHelper.obsMergePostRestriction()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsFeed == null || obsOrg == null || obsEmp == null || obsMergePostRestriction == null) {
            return null
        }

        return Observable.combineLatest(obsFeed, obsEmp, obsOrg, obsMergePostRestriction, EmployeeFeedProvider(employeeId)::invoke)
    }

    fun obsComment(
        channelId: String?,
        feedId: String,
        commentId: String?,
        repliedId: String?,
        employeeId: String?
    ): Observable<Collection<CommentUIModel>>? {
        // The variable named orgState holds the employee store stream, which is passed second to
        // CommentListProvider.
        val orgState = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        val feedState = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsChannel = ChannelHelper.obsChannelUIModel(channelId)

        if (feedState == null || orgState == null || obsChannel == null) {
            return null
        }
        return Observable.combineLatest(
            feedState,
            orgState,
            obsChannel,
            CommentListProvider(repliedId, feedId, channelId, commentId, employeeId)::invoke
        )
    }

    fun obsBundleFeed(
        channelId: String?,
        sortPinPost: Boolean,
        obsBundle: Observable<ArrayList<String>>,
        obsFilter: Observable<String>
    ): Observable<Collection<FeedUIModel>>? {
        // The variable named orgState holds the feed store stream. The settings stream is read
        // here but not passed to the combiner.
        val obsSetting = SettingStore.getInstance().obsState()
        val obsMergePostRestriction = ChannelHelper.obsMergePostRestriction()
        val orgState = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (orgState == null || obsOrg == null || obsEmp == null || obsMergePostRestriction == null) {
            return null
        }
        return Observable.combineLatest(
            orgState,
            obsEmp,
            obsOrg,
            obsBundle,
            obsFilter,
            obsMergePostRestriction,
            BundleFeedCombiner(channelId, sortPinPost)::invoke
        )
    }

    fun obsRequestFeed(
        channelId: String?,
        isRequest: Boolean,
        obsNetwork: Observable<Pair<Boolean, Date>>
    ): Observable<Collection<FeedUIModel>>? {
        // The channel stream comes first, ahead of the store states and the network.
        val obsChannel = ChannelHelper.obsChannel(channelId)
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsChannel == null || obsFeed == null || obsOrg == null || obsEmp == null) {
            return null
        }
        return Observable.combineLatest(
            obsChannel,
            obsFeed,
            obsEmp,
            obsOrg,
            obsNetwork,
            RequestFeedBuilder(channelId, isRequest)::invoke
        )
    }

    /**
     * Scheduled posts are built through obsFeedData with sortDesc false, using the scheduled-item
     * filter and mapper.
     */
    fun obsScheduleFeed(channelId: String?, obsNetwork: Observable<Pair<Boolean, Date>>): Observable<Collection<FeedUIModel>>? {
        return obsFeedData(
            channelId,
            false,
            obsNetwork,
            ScheduledFeedFilter(),
            ScheduleItemsMapper()
        )
    }

    fun obsAnnouncementFeed(
        employee: Employee?,
        obsSync: Observable<Boolean>,
        obsNetwork: Observable<Pair<Boolean, Date>>,
        obsFilter: Observable<AnnouncementFilter>,
        columnSize: Int = 0
    ): Observable<Collection<FeedUIModel>>? {
        // Combines seven sources; obsSync and obsFilter changes rebuild the list along with store
        // updates. Returns null when any store is missing.
        val obsSetting = SettingStore.getInstance().obsState()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsFeed == null || obsOrg == null || obsEmp == null) {
            return null
        }
        return Observable.combineLatest(
            obsFeed,
            obsEmp,
            obsOrg,
            obsSetting,
            obsSync,
            obsNetwork,
            obsFilter,
            AnnouncementFeedCombiner(employee, columnSize)::invoke
        )
    }

    /**
     * Builds the pending-comment stream; returns null when either store or the channel stream is
     * missing.
     */
    fun obsPendingComment(channelId: String?, obsSync: Observable<Boolean>): Observable<Collection<CommentUIModel>>? {
        val empObs = (StoreFactory.getStore(EmployeeStore::class.java) as EmployeeStore?)?.obsState()
        val feedObs = (StoreFactory.getStore(FeedStore::class.java) as FeedStore?)?.obsState()
        val channelObs = ChannelHelper.obsChannelUIModel(channelId)
        if (empObs != null && feedObs != null && channelObs != null)
            return Observable.combineLatest(
                    feedObs,
                    empObs,
                    channelObs,
                    obsSync,
                    PendingCommentsBuilder(channelId)::invoke
            )
        return null
    }

    fun obsPinFeed(channelId: String?): Observable<Collection<FeedUIModel>>? {
        // Builds the pinned-post stream from four sources; returns null when any is missing.
        val obsRestrict = ChannelHelper.obsMergePostRestriction()
        val feedObs = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val orgObs = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val empObs = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        if (feedObs != null && orgObs != null && empObs != null && obsRestrict != null)
            return Observable.combineLatest(
                    feedObs,
                    empObs,
                    obsRestrict,
                    orgObs,
                    PinnedFeedBuilder(channelId)::invoke
            )
        return null
    }

    fun obsKudosBackgrounds(): Observable<Collection<KudosBackgroundUIModel>>? {
        // Maps each feed state to background models; returns null when the feed store is missing.
        return StoreFactory.getStore(FeedStore::class.java)?.obsState()?.map(KudosBackgroundsBuilder::invoke)
    }
    
    fun obsFavoriteFeed(): Observable<Collection<FeedUIModel>>? {
        // Builds the favorite-post stream from four sources; returns null when any is missing.
        val obsRestrict = ChannelHelper.obsMergePostRestriction()
        val feedObs = (StoreFactory.getStore(FeedStore::class.java) as FeedStore?)?.obsState()
        val orgObs = (StoreFactory.getStore(OrganizationStore::class.java) as OrganizationStore?)?.obsState()
        val empObs = (StoreFactory.getStore(EmployeeStore::class.java) as EmployeeStore?)?.obsState()
        if (feedObs != null && orgObs != null && empObs != null && obsRestrict != null)
            return Observable.combineLatest(
                    feedObs,
                    empObs,
                    obsRestrict,
                    orgObs,
                    FavoriteFeedProvider()::invoke)
        return null
    }

    fun obsBundleFeed(bundledPostsNotificationId: String,
                      obsFilter: Observable<String>): Observable<Collection<FeedUIModel>>? {
        // Builds a bundle-notification stream from six sources; settingsObs is used directly,
        // without a null check.
        val settingsObs = SettingStore.getInstance().obsState()
        val restrictObs = ChannelHelper.obsMergePostRestriction()
        val feedObs = (StoreFactory.getStore(FeedStore::class.java) as FeedStore?)?.obsState()
        val orgObs = (StoreFactory.getStore(OrganizationStore::class.java) as OrganizationStore?)?.obsState()
        val empObs = (StoreFactory.getStore(EmployeeStore::class.java) as EmployeeStore?)?.obsState()
        if (feedObs != null && orgObs != null && empObs != null && restrictObs != null)
            return Observable.combineLatest(
                    feedObs,
                    empObs,
                    orgObs,
                    obsFilter,
                    settingsObs,
                    restrictObs,
                    BundledPostsCombiner(bundledPostsNotificationId)::invoke
            )
        return null
    }

    /**
     * Works on a clone, so the caller's filter is never changed. The company channel maps to a
     * null channel id, so mentions are searched across the whole company. A network search starts
     * only when online and the filter has criteria, and the filter is returned in either case.
     */
    fun searchMention(filter: EmployeeFilter, syncType: SyncType, channelId: String?, action: IAction1<in EmployeeFilter>?): EmployeeFilter {
        val newFilter = filter.cloneFilter()
        newFilter.channelId = if (ChannelHelper.isCompanyChannel(ChannelHelper.getChannelId(channelId))) null else channelId
        action?.call(newFilter)

        if (!NetworkMessageHelper.isShowOffline() && newFilter.hasFilter()) {
            val searchParamRequest = SearchEmployeeParam()
            val searchParams = SearchEmployeeParams()
            searchParams.code = newFilter.code
            searchParamRequest.groupId = newFilter.channelId
            searchParams.includeCriteria = searchParamRequest
            searchParams.searchFullNameOnly = true
            searchParams.search = newFilter.search ?: ""
            SearchEmployeeAction(true, searchParams, syncType).start()
        }
        return newFilter
    }

    // Dispatches touches on clickable spans; URL spans are opened through ShareHelper.
    fun customTouchForSpan(): View.OnTouchListener? {
        return View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                // The touch point is moved into layout coordinates by removing padding and adding
                // scroll, then turned into a character offset.
                var y = event.y.toInt()
                var x = event.x.toInt()

                val widget = (v as? TextView)
                y -= widget?.totalPaddingTop ?: 0
                x -= widget?.totalPaddingLeft ?: 0
                x += widget?.scrollX ?: 0
                y += widget?.scrollY ?: 0

                val layout = widget?.layout
                val line = layout?.getLineForVertical(y) ?: 0
                val off = layout?.getOffsetForHorizontal(line, x.toFloat()) ?: 0

                val text = widget?.text ?: ""
                // Spannable.Factory copies the spans of the current text, so the lookup sees the
                // same clickable spans the view shows.
                val buffer = Spannable.Factory.getInstance().newSpannable(text)
                val link = buffer.getSpans(off, off, ClickableSpan::class.java)
                if (link.isNotEmpty()) {
                    // An offset at the end of the text or on a newline is treated as a miss, so a
                    // tap in empty space after a line does not trigger a link that ends there.
                    val literal = if (off < buffer.length) buffer[off] else null
                    if (literal != null && literal != '\n') {
                        // Both DOWN and UP are consumed over a link, but the click runs only on UP
                        // and only when ShareHelper.validClick() allows it; URL spans go through
                        // ShareHelper.processURL, and other spans run their own onClick.
                        if (widget != null && event.action == MotionEvent.ACTION_UP && ShareHelper.validClick()) {
                            val span = link[0]
                            if (span is URLSpan)
                                ShareHelper.processURL(v.context, span.url)
                            else
                                span.onClick(widget)
                        }
                        return@OnTouchListener true
                    }
                }
            }
            false
        }
    }
}
