/*
 * Builds the request URL strings for the backend REST API by appending endpoint paths and query
 * parameters to the shared base prefix `API`. Most builders either open the query string with `?`
 * themselves or get it from one of the private paging helpers, and only then append further `&`
 * parameters. Two helpers emit a leading `?` and must come right after the path; the
 * pageIndex/pageSize helper emits a leading `&` and must come after the query is already open.
 * `API` is the only state, so it must be assigned before any builder is called. Dates are turned
 * into server-format strings, in some places after a local-to-UTC conversion and in others as
 * given.
 */
package drataren.workmates.kotlin.share.helper

import android.text.TextUtils
import java.net.URLEncoder
import java.util.Date
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.AnnouncementFilter
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.share.model.SortType
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.model.TimesheetType
import drataren.workmates.shared.utilities.DateTimeHelper

/**
 * A stateless singleton: each builder returns a new string, and the only shared value it reads is
 * `API`.
 */
object UrlHelper {

    /**
     * Base prefix for every URL built here. It starts empty, so until it is assigned, builders
     * return bare paths such as "home-page/widgets". Paths are appended without a separator, so
     * the value must end with a slash.
     */
    var API: String = ""

    /**
     * Starts with `&`, so the caller must already have opened the query with `?`. For example,
     * pageIndex 2 and pageSize 20 give "&pageIndex=2&pageSize=20".
     */
    private fun buildPagingParams(pageIndex: Int, pageSize: Int): String {
        return "&pageIndex=${pageIndex}&pageSize=${pageSize}"
    }

    /**
     * Opens the query with `?`, so it must run straight after the path and before any other
     * parameter. A non-null refId takes priority over last: page 3 with refId "x" gives
     * "?page=3&referentid=x", and last is ignored. With neither value set, only "?page=3" is
     * written.
     */
    private fun addPagingParams(builder: StringBuilder, page: Int, refId: String?, last: Long?) {
        if (refId != null) {
            builder.append("?page=${page}")
            builder.append("&referentid=").append(refId)
        }
        else if (last != null) {
            // `last` is treated as epoch milliseconds. It is shifted to UTC and formatted, and the
            // page number is replaced by "all", so the request covers every record after that time
            // rather than a single page.
            val serverTime = DateHelper.toServerFormatWithFraction(DateHelper.toUTC(Date(last)))
            builder.append("?page=all").append("&updatedAfter=$serverTime")
        } else {
            builder.append("?page=${page}")
        }
    }

    /**
     * Cursor-style paging that opens the query with the order. Without a reference, isNewer false
     * with pageSize 20 gives "?order=older&page=20", and a negative pageSize gives "page=all".
     * With a reference, newer requests always use "page=all" and older ones use pageSize: isNewer
     * true with "abc" gives "?order=newer&referentId=abc&page=all".
     */
    private fun buildPagingParams(isNewer : Boolean, pageSize: Int, referenceId: String?): String {
        val builder = StringBuilder(if(isNewer) "?order=newer" else "?order=older")

        // The reference counts as absent whenever StringHelper.isEmpty reports it empty, so an
        // empty id falls into the same branch as null.
        if(StringHelper.isEmpty(referenceId)) {
            builder.append("&page=").append(if (pageSize >= 0) pageSize else "all")
        }
        else{
            builder.append("&referentId=").append(referenceId).append("&page=").append(if(isNewer) "all" else pageSize)
        }

        return builder.toString()
    }

    // region Widget

    fun widgetUrl(): String = "${API}home-page/widgets"

    // endregion

    // region Censored Word

    fun censoredWordsUrl(): String = "${API}workmates-post/settings/censored-words"

    // endregion

    // region File / upload

    fun uploadUrl(): String = "${API}resource/cloud/upload-url"

    fun saveUploadUrl(): String = "${API}resource/cloud/save-uploaded-file"

    // endregion

    // region Time Clock

    fun clockInUrl(): String = "${API}time-clock/clock-in"

    fun clockOutUrl(): String = "${API}time-clock/clock-out"

    fun manualClockUrl(): String = "${API}time-clock/manual-clock"

    fun clockSettingUrl(): String = "${API}time-clock/settings"

    fun workingPeriodUrl(): String = "${API}time-clock/time-sheet/working-periods/me"

    /**
     * The paging helper opens the query, so the period parameters follow with `&`. Both period
     * bounds are converted from local time to UTC before formatting. A negative pageSize becomes
     * "all" only when referenceId is empty.
     */
    fun timesheetHistoryUrl(item: ClockPeriodItem, type: TimesheetType?, pageSize: Int, referenceId: String?, isNewer: Boolean): String {
        val builder = StringBuilder(API)
        builder.append("time-clock/time-sheet/list/me").append(buildPagingParams(isNewer, pageSize, referenceId))
                .append("&periodType=" + item.periodType)
                .append("&periodEnd=" + DateHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(item.periodEnd)))
                .append("&periodStart=" + DateHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(item.periodStart)))

        // filterType is written from the string form of `type` and is left out entirely when
        // `type` is null.
        if(type != null) builder.append("&filterType=" + type)

        return builder.toString()
    }

    fun timesheetDetailUrl(id: String): String = "${API}time-clock/time-sheet/details/$id"

    fun updateTimesheetDetailUrl(id: String): String = "${API}time-clock/time-sheet/details/$id/update"

    /**
     * Uses the same period encoding as timesheetHistoryUrl, but policyId opens the query and no
     * paging is added.
     */
    fun summaryPeriodUrl(item: ClockPeriodItem): String {
        val builder = StringBuilder(API)
        builder.append("time-clock/time-sheet/period-summary/me")
                .append("?policyId=" + item.policyId)
                .append("&periodType=" + item.periodType)
                .append("&periodEnd=" + DateHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(item.periodEnd)))
                .append("&periodStart=" + DateHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(item.periodStart)))

        return builder.toString()
    }

    // endregion


    // region Employee

    fun jobStatusUrl(): String = "${API}job/statuses"

    /**
     * The segmentation type is fixed to "All" here, and callers cannot change it.
     */
    fun segmentationUrl(): String = "${API}employee/segmentation/visible-employees?type=All"

    fun getCurrentIdUrl(): String = "${API}employee/current-user-id"

    fun searchEmployeeUrl(): String = "${API}employee/search/profile"

    fun missingEmployeeUrl(): String = "${API}employee/description/info"

    fun ghostWriterAuthorUrl(): String = "${API}ghostwriter/authors"

    /**
     * Fetches the whole list with page=all. The optional date is formatted as passed, with no UTC
     * conversion in this method, so callers must supply it in the zone the server format expects.
     * It is overloaded with the paged employeeUrl, and Kotlin picks the overload from the argument
     * types.
     */
    fun employeeUrl(date: Date?): String {
        val builder = StringBuilder(API)
        builder.append("employee?page=all")

        if (date != null) {
            builder.append("&updatedAfter=").append(DateHelper.toServerFormatWithFraction(date))
        }
        return builder.toString()
    }

    /**
     * Same full-list and updatedAfter pattern as employeeUrl(Date?).
     */
    fun permissionUrl(date: Date?): String {
        val builder = StringBuilder(API)
        builder.append("employee/permissions?page=all")

        if (date != null) {
            builder.append("&updatedAfter=").append(DateHelper.toServerFormatWithFraction(date))
        }
        return builder.toString()
    }

    /**
     * The employee id goes into the query unencoded.
     */
    fun checkInboxReplyUrl(id: String): String {
        return "${API}employee/segmentation/is-visible-from-employee?fromEmployeeId=$id"
    }

    fun ghostWriterInfoUrl(id: String): String {
        return "${API}ghostwriter/author-info?employeeId=$id"
    }

    fun actionLinkUrl(employeeId: String): String = "${API}employee/profile/$employeeId/action-urls"

    fun getEmployeeRestrictUrl(id: String): String = "${API}workmates-post/${id}/restrictions"

    /**
     * Here `page` carries the page size, not a page index, and refId is an optional cursor spelled
     * "referentid". For example, pageSize 50 with no refId gives "employee/skills?page=50".
     */
    fun skillUrl(refId: String?, pageSize: Int): String {
        val builder = StringBuilder(API)
        builder.append("employee/skills?page=").append(pageSize)
        if (refId != null) builder.append("&referentid=").append(refId)

        return builder.toString()
    }

    /**
     * Same size-plus-cursor pattern as skillUrl, on the employee list.
     */
    fun employeeUrl(refId: String?, pageSize: Int): String {
        val builder = StringBuilder(API)
        builder.append("employee?page=").append(pageSize)
        if (refId != null) builder.append("&referentid=").append(refId)

        return builder.toString()
    }

    /**
     * Same pattern as skillUrl under "employee/position". It differs from the positionUrl overload
     * below, which targets "organization/positions" and uses addPagingParams.
     */
    fun positionUrl(refId: String?, pageSize: Int): String {
        val builder = StringBuilder(API)
        builder.append("employee/position?page=").append(pageSize)
        if (refId != null) builder.append("&referentid=").append(refId)

        return builder.toString()
    }

    /**
     * Paged counterpart of permissionUrl(Date?), following the skillUrl pattern.
     */
    fun permissionUrl(refId: String?, pageSize: Int): String {
        val builder = StringBuilder(API)
        builder.append("employee/permissions?page=").append(pageSize)
        if (refId != null) builder.append("&referentid=").append(refId)

        return builder.toString()
    }

    /**
     * Same size-plus-cursor pattern as skillUrl, for extra properties.
     */
    fun extraPropertiesUrl(refId: String?, pageSize: Int): String {
        val builder = StringBuilder(API)
        builder.append("employee/extra-properties?page=").append(pageSize)
        if (refId != null) builder.append("&referentid=").append(refId)

        return builder.toString()
    }

    /**
     * Here `page` is a page number. addPagingParams chooses between the cursor, the updated-after
     * sync and plain paging.
     */
    fun positionUrl(page: Int, refId: String?, last: Long?): String {
        val builder = StringBuilder(API).append("organization/positions")

        addPagingParams(builder, page, refId, last)

        return builder.toString()
    }

    /**
     * Same delegation to addPagingParams as positionUrl, for locations.
     */
    fun locationUrl(page: Int, refId: String?, last: Long?): String {
        val builder = StringBuilder(API).append("organization/locations")

        addPagingParams(builder, page, refId, last)

        return builder.toString()
    }

    /**
     * Same delegation to addPagingParams, for divisions.
     */
    fun divisionUrl(page: Int, refId: String?, last: Long?): String {
        val builder = StringBuilder(API).append("organization/divisions")

        addPagingParams(builder, page, refId, last)

        return builder.toString()
    }

    /**
     * Same delegation to addPagingParams, for departments.
     */
    fun departmentUrl(page: Int, refId: String?, last: Long?): String {
        val builder = StringBuilder(API).append("organization/departments")

        addPagingParams(builder, page, refId, last)

        return builder.toString()
    }

    // endregion

    fun terminologyUrl(): String = "${API}terminology"

    // region Authentication

    fun accountUserInfo(): String = "${API}account/user-info"

    fun verifyAccountUrl(): String = "${API}account/verify-user"

    fun changeAccountUrl(): String = "${API}employee/account/change"

    fun activateAccountUrl(): String = "${API}account/activate"

    fun resendVerificationCodeUrl(): String = "${API}account/resend-verification-code"

    fun resendAccountVerificationUrl(): String = "${API}employee/account/resend-verification"

    /**
     * The link is inserted verbatim, with no encoding applied in this method.
     */
    fun getLinkFromShortLink(link: String): String = "${API}short-link?url=${link}"

    /**
     * Both userId and token go into the query as given.
     */
    fun activationStatusUrl(userId: String, token: String): String = "${API}account/activation-status?userId=$userId&activationToken=$token"

    // endregion

    // region Point

    fun giftCardUrl(): String = "${API}reward/catalog"

    fun customRewardUrl(): String = "${API}custom-reward/active"

    fun redeemRewardUrl(): String = "${API}custom-reward/redeem"

    fun walletTransDetailUrl(transId: String): String = "${API}employee/me/wallet/transaction/$transId"

    fun redeemTransDetailUrl(transId: String): String = "${API}redeem-point/$transId"

    /**
     * Opens its own query with pageIndex, so it does not use the `&`-prefixed helper.
     */
    fun redeemTransactionUrl(pageIndex: Int, pageSize: Int): String = "${API}redeem-point?pageIndex=$pageIndex&pageSize=$pageSize"

    /**
     * With a date, newer requests ask for 1000 items after the date, and older ones ask for
     * pageSize items before it. For example, isNewer false with pageSize 20 gives
     * "?page=20&before=<utc date>". Without a date, only pageSize is written and isNewer has no
     * effect. The date is converted from local time to UTC before formatting.
     */
    fun walletTransactionUrl(isNewer : Boolean, date: Date?, pageSize: Int): String {
        val builder = StringBuilder(API)
        builder.append("employee/me/wallet/transaction?page=")
        if (date != null) {
            builder.append(if(isNewer) 1000 else pageSize)
                    .append("&")
                    .append(if(isNewer) "after=" else "before=")
                    .append(DateTimeHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(date)))
        }
        else builder.append(pageSize)

        return builder.toString()
    }

    // endregion

    // region Praise

    fun getKudosPointsUrl(): String = "${API}kudos/points-available"

    fun checkKudosPointUrl(): String = "${API}kudos/can-give-points-to-employee"

    fun kudosBackgroundUrl(): String = "${API}kudos/background-image/custom"

    /**
     * `type` opens the query, which is why the `&`-prefixed paging helper can follow. groupId is
     * added only when channelId is non-null.
     */
    fun kudosLeaderBoardUrl(channelId: String?, type: String, pageIndex: Int, pageSize: Int): String {
        val builder = StringBuilder(API)
        builder.append("kudos/leaderboard?type=").append(type)
        channelId?.let { builder.append("&groupId=$it") }
        builder.append(buildPagingParams(pageIndex, pageSize))

        return builder.toString()
    }

    /**
     * The crop value opens the query when present and is appended unencoded.
     */
    fun getKudosBackgroundImageUrl(id: String, crop: String?): String {
        val builder = StringBuilder(API)
        builder.append("kudos/background-image/").append(id)
        crop?.let { builder.append("?cropParameters=").append(crop) }

        return builder.toString()
    }

    // endregion

    // region Feed

    fun bundleDetailsUrl(): String {
        return "${API}workmates-post/details/info"
    }

    fun getActiveReaction(): String = "${API}reaction/builtin"

    fun favoriteUrl(postId: String): String = "${API}favorite/workmates-post/$postId"

    /**
     * A null postId becomes an empty path segment, giving "workmates-post//publish".
     */
    fun publishPostUrl(postId: String?): String = "${API}workmates-post/${postId ?: ""}/publish"

    fun rescheduleFeedUrl(postId: String?): String = "${API}workmates-post/${postId ?: ""}/reschedule"

    /**
     * The page size is the largest Int value, so it is not a practical limit on how many scheduled
     * posts come back. The optional groupId follows.
     */
    fun scheduleFeedUrl(channelId: String?): String {
        val builder = StringBuilder(API)
        builder.append("workmates-post/private/scheduled?pageSize=2147483647")
        channelId?.let { builder.append("&groupId=").append(it) }

        return builder.toString()
    }

    /**
     * authorId is appended only when it is given. Both ids go in unencoded.
     */
    fun newHireAnnounceUrl(employeeId: String, authorId: String?): String {
        return if (authorId == null) {
            "${API}new-hire/can-announce?employeeId=$employeeId"
        } else {
            "${API}new-hire/can-announce?employeeId=$employeeId&authorId=$authorId"
        }
    }

    fun suggestPromotionUrl(employeeId: String): String {
        return "${API}promotion/employee-suggestion?employeeId=$employeeId"
    }

    /**
     * Same empty-segment behaviour as publishPostUrl when postId is null.
     */
    fun publishAnnouncementPostUrl(postId: String?): String = "${API}workmates-post/${postId ?: ""}/publish-announcement"

    /**
     * There is no other parameter here, so groupId opens the query with `?` when it is present.
     */
    fun pendingScheduleCountFeedUrl(channelId: String?): String {
        val builder = StringBuilder(API)
        builder.append("workmates-post/private/pending-scheduled-count")
        if (channelId != null) builder.append("?groupId=").append(channelId)

        return builder.toString()
    }

    /**
     * isTopMost opens the query. groupId, search (URL-encoded as UTF-8), comma-joined types and
     * scopes, and the lastSync change-detection pair follow, each only when set. lastSync is
     * converted to UTC before formatting.
     */
    fun feedUrl(groupId: String?, isTop: Boolean, isCompany: Boolean, filter: FeedFilter, pageIndex: Int, pageSize: Int,
                lastSync: Date? = null, lastBirthDay: Long? = null, lastAnniversary: Long? = null, lastNewHire: Long? = null): String {
        val builder = StringBuilder(API).append("workmates-post?isTopMost=")

        builder.append(isTop).append("&isCompanyFeed=").append(isCompany)
        if (groupId != null) builder.append("&groupId=").append(groupId)
        if (!StringHelper.isEmpty(filter.search)) builder.append("&search=").append(URLEncoder.encode(filter.search, "utf-8"))
        if (!CollectionHelper.isEmpty(filter.types)) builder.append("&filterType=").append(TextUtils.join(",", filter.types))
        if (!CollectionHelper.isEmpty(filter.scopes)) builder.append("&filterScope=").append(TextUtils.join(",", filter.scopes))
        if (lastSync != null) builder.append("&detectChangesOnly=true&lastSync=").append(DateTimeHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(lastSync)))

        // Top-most requests get no paging and no bundle filter, even when bundle times are passed.
        if (!isTop) {
            builder.append(buildPagingParams(pageIndex, pageSize))

            // Writes three "type,time" pairs separated by semicolons, and leaves the time blank
            // for any missing value. With only lastBirthDay set, the result is
            // "&bundlePostFilter=BirthdayPost,<time>;WorkAnniversaryPost,;AnnounceHirePost,".
            // These epoch-millisecond times are formatted without the UTC conversion that lastSync
            // gets.
            if(lastBirthDay != null || lastAnniversary != null || lastNewHire != null){
                val timeNewHire = if(lastNewHire == null) "" else DateTimeHelper.toServerFormatWithFraction(Date(lastNewHire))
                val timeBirth = if(lastBirthDay == null) "" else DateTimeHelper.toServerFormatWithFraction(Date(lastBirthDay))
                val timeAnniversary = if(lastAnniversary == null) "" else DateTimeHelper.toServerFormatWithFraction(Date(lastAnniversary))
                builder.append("&bundlePostFilter=BirthdayPost,").append(timeBirth)
                        .append(";WorkAnniversaryPost,").append(timeAnniversary)
                        .append(";AnnounceHirePost,").append(timeNewHire)
            }
        }

        return builder.toString()
    }

    /**
     * Paging opens the query inline, so every filter follows with `&`. Only search is URL-encoded.
     * author, publishedStatus and announcementType are appended as they are.
     */
    fun announcementFeedUrl(filter: AnnouncementFilter, pageIndex: Int, pageSize: Int, lastSync: Date? = null): String {
        val builder = StringBuilder(API).append("workmates-post/announcement/gallery")

        builder.append("?pageIndex=${pageIndex}&pageSize=${pageSize}")

        if (lastSync != null) builder.append("&detectChangesOnly=true&lastSync=").append(DateTimeHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(lastSync)))
        if (!StringHelper.isEmpty(filter.search)) builder.append("&search=").append(URLEncoder.encode(filter.search, "utf-8"))
        if (!StringHelper.isEmpty(filter.author)) builder.append("&author=").append(filter.author)
        if (!StringHelper.isEmpty(filter.publishedStatus)) builder.append("&publishedStatus=").append(filter.publishedStatus)
        if (!StringHelper.isEmpty(filter.announcementType)) builder.append("&announcementType=").append(filter.announcementType)

        return builder.toString()
    }

    /**
     * The excluded type is sent as the enum constant name. A null channel is sent as the literal
     * "groupId=null", and isCompanyFeed is false in both branches.
     */
    fun getNonBundleFeedUrl(type: ContentType, channelId: String?, fromId: String, toId: String): String {
        val builder = StringBuilder(API).append("workmates-post/non-bundle/list").append("?excludeContentType=${type.name}")
                .append("&fromPostId=$fromId&toPostId=$toId")

        if (channelId != null) builder.append("&groupId=${channelId}").append("&isCompanyFeed=false")
        else builder.append("&groupId=null&isCompanyFeed=false")

        return builder.toString()
    }

    /**
     * Newer requests send no order and ignore anchorId, so the result is just
     * "employee-post?authorId=<id>&page=<size>". Older requests add order=older and the optional
     * cursor.
     */
    fun employeeFeedUrl(id: String, anchorId: String?, pageSize: Int, isNewer : Boolean): String {
        val builder = StringBuilder(API)

        builder.append("employee-post?authorId=").append(id)
        if(!isNewer){
            builder.append("&order=older")
            if (anchorId != null) builder.append("&referentid=").append(anchorId)
        }
        builder.append("&page=").append(pageSize)

        return builder.toString()
    }

    /**
     * The paging helper opens the query, so commentId can follow with `&` when given.
     */
    fun feedCommentUrl(feedId: String, commentId: String?, anchorId: String?, pageSize: Int, isNewer : Boolean): String {
        val builder = API + "workmates-post/" + feedId + "/comment" + buildPagingParams(isNewer, pageSize, anchorId)
        return if (commentId != null) "$builder&commentId=$commentId" else builder
    }

    fun pendingCommentUrl(channelId: String, pageSize: Int): String {
        return API + "workmates-post/comment/private/pending?groupId=" + channelId + "&page=" + pageSize
    }

    /**
     * A null autoUnpin leaves the parameter out. Otherwise the Boolean is written as "true" or
     * "false".
     */
    fun pinPostUrl(postId: String, autoUnpin: Boolean?): String {
        if (autoUnpin != null) return API + "workmates-post/" + postId + "/pin?autoUnpin=" + autoUnpin
        else return API + "workmates-post/" + postId + "/pin"
    }

    /**
     * isFavorite opens the query, which lets the optional lastSync pair (converted to UTC) and the
     * `&`-prefixed paging helper follow.
     */
    fun favoriteFeedUrl(pageIndex: Int, pageSize: Int, lastSync: Date? = null): String {
        val builder = StringBuilder(API).append("workmates-post?isFavorite=true")
        if (lastSync != null) builder.append("&detectChangesOnly=true&lastSync=").append(DateTimeHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(lastSync)))

        builder.append(buildPagingParams(pageIndex, pageSize))

        return builder.toString()
    }

    fun postReachUrl(): String {
        return API + "analytics/post-reach"
    }

    /**
     * includeReply is written as "true" or "false".
     */
    fun commentDetailUrl(feedId: String, commentId: String, includeReply: Boolean): String {
        return API + "workmates-post/" + feedId + "/comment/" + commentId + "?includeRepliedComment=" + includeReply
    }

    /**
     * The search term is added only when it is non-null and non-empty, and it is encoded through
     * StringHelper.encodeUTF8.
     */
    fun bundleFeedUrl(bundleFeedId: String, search: String?, pageIndex: Int, pageSize: Int): String{
        val builder = StringBuilder(API)
        builder.append("workmates-post/bundle/details/").append(bundleFeedId)
                .append("?pageIndex=${pageIndex}&pageSize=${pageSize}")

        if(search != null && !StringHelper.isEmpty(search)) builder.append("&search=").append(StringHelper.encodeUTF8(search))

        return builder.toString()
    }

    // endregion

    // region Channel

    fun favoriteChannelUrl(): String {
        return API + "favorite/group"
    }

    /**
     * A null id is rendered by the string template as the text "null" in the path.
     */
    fun favoriteChannelUrl(id: String?): String {
        return API + "favorite/group/$id"
    }

    /**
     * The channel filter opens the query only when a channel is given. The same
     * with-or-without-groupId pattern repeats in the birthday, anniversary and event-permission
     * builders below.
     */
    fun channelTagUrl(channelId: String?): String {
        if (channelId == null) return API + "trending-tags/most-popular-tags"
        else return API + "trending-tags/most-popular-tags?groupId=" + channelId
    }

    /**
     * A null channel becomes the path segment "null". This is the same path channelFileUrl builds
     * without a folder.
     */
    fun deleteFileUrl(channelId: String?): String {
        return API + "group/" + (channelId ?: "null") + "/files"
    }

    fun secretChannelVisibleNotificationUrl(): String {
        return API + "employee/system-visibility/secret-channel-visibility-notification-hidden"
    }

    fun chanelBirthdayUrl(channelId: String?): String {
        if (channelId == null) return API + "feed/widget/birthdays"
        else return API + "feed/widget/birthdays?groupId=" + channelId
    }

    fun chanelAnniversaryUrl(channelId: String?): String {
        if (channelId == null) return API + "feed/widget/anniversaries"
        else return API + "feed/widget/anniversaries?groupId=" + channelId
    }

    fun pendingCommentActionUrl(commentId: String): String {
        return API + "workmates-post/comment/private/approve-or-deny/" + commentId
    }

    fun channelEventPermissionUrl(channelId: String?): String {
        if (channelId == null) return API + "company-event/permission-create-url"
        else return API + "company-event/permission-create-url?groupId=" + channelId
    }

    /**
     * The paging helper opens the query, so groupId follows with `&` when present.
     */
    fun channelRecentHireUrl(channelId: String?, isNewer : Boolean, pageSize: Int, refId: String?): String{
        val builder = StringBuilder(API)
        builder.append("feed/widget/recent-hires").append(buildPagingParams(isNewer, pageSize, refId))
        if(channelId != null) builder.append("&groupId=").append(channelId)

        return builder.toString()
    }

    /**
     * A null channel becomes "null" in the path, and folderId is added only when given.
     */
    fun channelFileUrl(channelId: String?, folderId: String?): String {
        if (folderId == null) return API + "group/" + (channelId ?: "null") + "/files"
        else return API + "group/" + (channelId ?: "null") + "/files?folderId=" + folderId
    }

    /**
     * `page` carries the page size here, and groupId comes first when present.
     */
    fun channelRecentFileUrl(channelId: String?, pageSize: Int): String {
        if (channelId == null) return API + "feed/widget/recent-files?page=" + pageSize
        else return API + "feed/widget/recent-files?groupId=" + channelId + "&page=" + pageSize
    }

    /**
     * The picture and link limits are always sent, and groupId comes before them when a channel is
     * given.
     */
    fun channelWidgetUrl(channelId: String?, pictureSize: Int, linkSize: Int): String {
        if (channelId == null) return API + "feed/widget?maxPictures=" + pictureSize + "&maxLinks=" + linkSize
        else return API + "feed/widget?groupId=" + channelId + "&maxPictures=" + pictureSize + "&maxLinks=" + linkSize
    }

    /**
     * addPagingParams opens the query. The member filter is added only when `last` is null, so an
     * updated-after sync returns groups without it. For example, page 1 with no refId and no last
     * gives "group?page=1&includeMemberId=<id>".
     */
    fun includeChannelUrl(id: String, page: Int, refId: String?, last: Long?): String {
        val builder = StringBuilder(API).append("group")

        addPagingParams(builder, page, refId, last)
        if (last == null) builder.append("&includeMemberId=$id")

        return builder.toString()
    }

    /**
     * Mirrors includeChannelUrl, but uses excludeMemberId, which is likewise dropped when `last`
     * is set.
     */
    fun excludeChannelUrl(id: String, page: Int, refId: String?, last: Long?): String {
        val builder = StringBuilder(API).append("group")

        addPagingParams(builder, page, refId, last)
        if (last == null) builder.append("&excludeMemberId=$id")

        return builder.toString()
    }

    // endregion

    // region Social

    fun checkMemberValidUrl(channelId: String): String {
        return "${API}group/$channelId/members/availability"
    }

    fun pageDetailUrl(pageId: String): String {
        return "${API}page/$pageId"
    }

    /**
     * DATE maps to "LastUpdatedDate", and every other SortType maps to "NAME". For example, asc
     * false with DATE gives "sortDirection=Descending&sortBy=LastUpdatedDate". search is
     * URL-encoded, an empty id leaves out categoryId, and paging comes last with `&`.
     */
    fun subCategoryUrl(id: String, asc: Boolean, sort: SortType, search : String?, sortPageToCategory : Boolean, pageIndex: Int, pageSize: Int): String {
        val sortDirection = if(asc) "Ascending" else "Descending"
        val sortType = when(sort) {
            SortType.DATE -> "LastUpdatedDate"
            else -> "NAME"
        }

        val builder = StringBuilder(API)
        builder.append("social-page/page-and-subcategory?shouldSortFromPageToCategory=").append(sortPageToCategory)
                .append("&sortDirection=").append(sortDirection).append("&sortBy=").append(sortType)

        if (search != null) builder.append("&search=").append(URLEncoder.encode(search, "utf-8"))
        if (id.isNotEmpty()) builder.append("&categoryId=").append(id)

        builder.append(buildPagingParams(pageIndex, pageSize))

        return builder.toString()
    }

    fun portalUrl(): String {
        return "${API}portal/link"
    }

    fun appRatingUrl(): String {
        // The Android app id is fixed in the query.
        return "${API}app-info/allow-rating-and-feedback?androidAppId=drataren.workmates"
    }

    // endregion

    // region Translation

    fun translateUrl(): String {
        return "${API}translation/content"
    }

    // endregion

    // region Task
    fun incompleteTaskCountUrl(): String {
        return "${API}task/notification/incomplete-task-count"
    }

    // endregion

    // region Calendar

    fun todayLeaveUrl(id : String?): String {
        // `id` is sent as groupId, and the query is added only when it is non-null.
        return if(id == null ) "${API}leave-status/overview" else "${API}leave-status/overview?groupId=$id"
    }

    fun todayTimeOffLeaveUrl(id : String?): String {
        return if(id == null ) "${API}time-off/overview" else "${API}time-off/overview?groupId=$id"
    }

    /**
     * The four out-of-office builders differ only in resource and flags: "today" builders set
     * todayOnly=true and upcomingOnly=false, and "upcoming" builders set the reverse. page=all is
     * always sent.
     */
    fun timeOffOutTodayUrl(channelId : String?): String {
        val builder = StringBuilder(API)
        builder.append("time-off/who-is-out-of-office?page=all&todayOnly=true&upcomingOnly=false")
        if (channelId != null) builder.append("&groupId=$channelId")

        return builder.toString()
    }

    fun timeOffOutUpcomingUrl(channelId : String?): String {
        val builder = StringBuilder(API)
        builder.append("time-off/who-is-out-of-office?page=all&todayOnly=false&upcomingOnly=true")
        if (channelId != null) builder.append("&groupId=$channelId")

        return builder.toString()
    }

    fun leaveStatusOutTodayUrl(channelId : String?): String {
        val builder = StringBuilder(API)
        builder.append("leave-status/who-is-out-of-office?page=all&todayOnly=true&upcomingOnly=false")
        if (channelId != null) builder.append("&groupId=$channelId")

        return builder.toString()
    }

    fun leaveStatusOutUpcomingUrl(channelId : String?): String {
        val builder = StringBuilder(API)
        builder.append("leave-status/who-is-out-of-office?page=all&todayOnly=false&upcomingOnly=true")
        if (channelId != null) builder.append("&groupId=$channelId")

        return builder.toString()
    }

    fun getSubmitSurveyUrl(objectName: String): String {
        return "${API}survey/custom-object/$objectName/submit"
    }

    /**
     * The base string already ends with `?`, so the required object parameters come first and the
     * optional ones follow with `&`. cycleTime is sent under the name cycleEndDateTime, and all
     * values go in unencoded.
     */
    fun getSurveyInfoUrl(objectName: String, objectId: String, taskId: String?, cycleNumber: String?, tenantCode: String?, cycleTime: String?): String {
        val builder = StringBuilder(API + "survey/info?")
        builder.append("objectName=$objectName&customObjectId=$objectId")

        if (tenantCode != null) {
            builder.append("&tenantCode=$tenantCode")
        }

        if (taskId != null) {
            builder.append("&taskId=$taskId")
        }

        if (cycleNumber != null) {
            builder.append("&cycleNumber=$cycleNumber")
        }

        if (cycleTime != null) {
            builder.append("&cycleEndDateTime=$cycleTime")
        }

        return builder.toString()
    }

    /**
     * tenantCode is appended only when it is non-null. getSurveyFieldUrl below follows the same
     * rule.
     */
    fun getSurveyEmojiUrl(objectName: String, tenantCode: String?): String {
        return if(tenantCode != null) "${API}survey/emoji-mapper?objectName=$objectName&tenantCode=$tenantCode" else "${API}survey/emoji-mapper?objectName=$objectName"
    }

    fun getSurveyFieldUrl(objectName: String, tenantCode: String?): String {
        return if(tenantCode != null) "${API}survey/custom-field?objectName=$objectName&tenantCode=$tenantCode" else "${API}survey/custom-field?objectName=$objectName"
    }

    // endregion
}
