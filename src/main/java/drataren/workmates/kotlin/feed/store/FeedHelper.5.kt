package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import java.util.Random
import java.util.regex.Pattern
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IFunction0
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.ArticleDetail
import drataren.workmates.kotlin.feed.model.ArticleType
import drataren.workmates.kotlin.feed.model.BundleItem
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity
import drataren.workmates.kotlin.feed.ui.activity.FilterFeedActivity
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.social.models.ArticleDetails
import drataren.workmates.social.models.SocialComment
import drataren.workmates.social.models.api.CommentPermission

object FeedHelper {
    //--------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------
    fun getReactInfo(context: Context, reactType: String?): Pair<String, Int> {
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
                // An unknown or null reactType gives an empty label and resource 0; callers must
                // treat 0 as no icon. Keys match case-sensitively.
                return Pair("", 0)
            }
        }
    }

    fun addSortOrder(map: HashMap<String, FeedItem>, list: ArrayList<FeedItem>) {
        for ((index, item) in list.withIndex()) {
            item.id?.let {
                // The sort order is the list position, counted before the id check, so items
                // without an id leave gaps. A repeated id keeps the last item and its index.
                item.localSortOrder = index
                map[it] = item
            }
        }
    }

    fun viewFeedDetail(context: Context, feed: FeedItem, showRequest: Boolean, addComment: Boolean = false, checkMember: Boolean = true) {
        // Unsynced posts have no detail screen to open, so nothing happens.
        if (feed.isSynced) {
            FeedDetailActivity.startActivity(context, feed.groupId, feed.id, addComment, showRequest, checkMember)
        }
    }

    fun openFeedDetail(context: Context, model: FeedUIModel?, addComment: Boolean = false, checkMember: Boolean = true) {
        if (model?.feed == null) return
        if (model.isEmpty()) return

        val feed = model.feed ?: return
        // Unsynced posts open nothing.
        if (feed.isSynced) {
            // A pending post opens in detail only when showRequest is set; an unpublished or
            // otherwise pending post goes to openEditPost instead.
            if (feed.isPublished && (!feed.isPending || model.showRequest)) {
                viewFeedDetail(context, feed, model.showRequest, addComment, checkMember)
            } else {
                openEditPost(context, model)
            }
        }
    }

    fun approveOrDeletePendingFeed(context: Context, isApprove: Boolean, channelId: String?, feedId: String, action: IAction0? = null) {
        val url = WebApiUrl.getPendingPostActionUrl(feedId)
        // PUT approves the pending post and DELETE removes it; both use the same URL.
        val observable = if (isApprove) {
            // The !! throws if getPendingPostActionUrl returns null.
            NetworkHelper.obsPut(url!!, null)
        } else {
            NetworkHelper.obsDelete(url!!)
        }
        // action runs from executeAction's result callback, not right after the request is sent.
        ShareHelper.executeAction(context, observable, IAction1 {
            action?.call()
        })
    }

    fun getSupportMimeTypes(): Array<String> {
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

    fun isValidAttachFile(extension: String?): Boolean {
        if (extension == null) return false
        val file = extension.lowercase()
        // This is a suffix test on the lowercased text, so both a bare extension and a full file
        // name such as "a.DOCX" pass.
        return (file.endsWith("png") || file.endsWith("jpg") || file.endsWith("jpeg")
                || file.endsWith("gif") || file.endsWith("mp4") || file.endsWith("mov") || file.endsWith("pdf")
                || file.endsWith("txt") || file.endsWith("doc") || file.endsWith("docx")
                || file.endsWith("xls") || file.endsWith("xlsx") || file.endsWith("ppt")
                || file.endsWith("pptx") || file.endsWith("csv") || file.endsWith("rtf") || file.endsWith("msg") || file.endsWith("eml"))
    }

    fun extractLinkHtml(context: Context, feed: FeedUIModel?, text: String?, mention: String, hashTag: String): String? {
        if (text == null) return null
        val pureText = StringBuilder(text)
        val mentionMap = toMentionMap(feed?.feed?.mentions)
        try {
            val matcher = mentionPattern().matcher(pureText)
            while (matcher.find()) {
                val fullName = matcher.group()
                // indexOf finds the first occurrence of the matched text in the already edited
                // buffer, not the matcher's position, so repeated identical mentions are replaced
                // from the left one at a time.
                val startIndex = pureText.indexOf(fullName)
                // Group 2 is the id used for lookup and for the anchor id; a match without it is
                // left as plain text.
                val groupID = matcher.group(2) ?: continue
                val employee = mentionMap[groupID]
                // An unknown id falls back to group 1 of the match as the shown name.
                val displayName = if (employee == null) {
                    matcher.group(1)
                } else {
                    EmployeeHelper.getFullName(context, employee)
                }

                // Only an active employee gets a clickable anchor; inactive or unknown mentions
                // become a span with class "inactive", keeping the name but dropping the link.
                if (employee?.isActive == true) {
                    val endIndex = startIndex + fullName.length

                    val format = "<a href=\"#\" style=\"text-decoration: none;\" id=\"%s\" onClick=\"%s(event.target.id);\">%s</a>"
                    // The id and name are HTML-encoded before insertion; the mention argument is
                    // inserted as-is as the onClick function name.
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

            // An empty hashTag callback name means mentions are converted but hashtags stay plain
            // text.
            if (StringHelper.isEmpty(hashTag)) {
                return pureText.toString()
            }
            //#ABCD is a hashtag
            val p = Pattern.compile("(#\\w+)")
            val m = p.matcher(pureText)
            while (m.find()) {
                val fullName = m.group()
                // Matches ending in "#t" are left unlinked.
                if (fullName.endsWith("#t")) continue
                val startIndex = pureText.indexOf(fullName)
                val endIndex = startIndex + fullName.length

                val format = "<a href=\"#\" style=\"text-decoration: none;\" data-hashtag=\"%s\" onClick=\"%s(event.target.dataset.hashtag);\">%s</a>"
                // The tag comes from \w+, so it holds only word characters plus the leading '#'.
                val replacement = java.lang.String.format(format, fullName, hashTag, fullName)
                pureText.replace(startIndex, endIndex, replacement)
            }

        } catch (t: Throwable) {
            // On any failure, the text is returned with whatever replacements were already made.
            LogHelper.error(t)
        }
        return pureText.toString()
    }

    fun getBundleIds(feed: FeedItem?): ArrayList<String>? {
        feed?.relatedBundlePosts?.let {
            // An empty relatedBundlePosts gives null, the same as a missing one.
            if (it.isEmpty()) return null
            val currentFeed = BundleItem()
            val bundleIds = ArrayList<String>()
            currentFeed.id = feed.id
            currentFeed.groupId = feed.groupId
            //Add the current one to 1st and sort
            val allFeed: List<BundleItem> = ArrayList(it)
            (allFeed as ArrayList<BundleItem>).add(0, currentFeed)
            if (allFeed.size > 1) {
                // sortBy puts null ids before any non-null id.
                allFeed.sortBy { bundle -> bundle.id }
            }
            //Get list ids
            for (item in allFeed) {
                // A null id becomes "", so the result always has one entry per bundle item.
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
            // The check is against item count, not group count; a list shorter than max comes back
            // unchanged, in its original order.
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

                // Draws random group indices until a new one appears, so repeats only cost another
                // draw; it stops after max distinct groups or after every group, whichever comes
                // first.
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
                // Groups not picked follow in HashMap key order. For example, 5 groups with max 2
                // give the items of 2 random groups first, then the other 3 groups.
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

    fun openFilterFeed(context: Context, list: List<String>?, channelId: String?, isCompanyFeed: Boolean, search: String = "") {
        val data = DataParams()
        data.feedFilterTypes = list
        data.search = search
        data.isCompanyFeed = isCompanyFeed
        data.channelId = channelId
        FilterFeedActivity.startActivity(context, data)
    }

    fun approveOrDeletePendingComment(context: Context, isApprove: Boolean, channelId: String?, commentId: String, action: IAction0? = null) {
        val url = UrlHelper.pendingCommentActionUrl(commentId)
        // PUT approves the pending comment and DELETE removes it.
        val observable = if (isApprove) {
            NetworkHelper.obsPut(url, null)
        } else {
            NetworkHelper.obsDelete(url)
        }
        ShareHelper.executeAction(context, observable, IAction1 {
            action?.call()
        })
    }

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
            // canCreate is always set to true, whatever the source permission says; only canDelete
            // is copied.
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
                // This when covers every AttachmentType, so adding a new constant there stops it
                // compiling until it is mapped here.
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

    fun checkSpan(start: Int, end: Int, builder: SpannableStringBuilder): Boolean {
        val spans: Array<Any> = builder.getSpans(0, builder.length, Any::class.java)
        for (span in spans) {
            val sstart = builder.getSpanStart(span)
            val send = builder.getSpanEnd(span)
            // Both range ends are inclusive, so a range that only touches an existing span edge
            // counts as overlapping. Only start and end are tested against each span.
            if (start in (sstart..send) || end in (sstart..send)) {
                return false
            }
        }
        return true
    }

    fun openPageDetail(context: Context, pageId: String?, title: String?) {
        // A null pageId does nothing; otherwise the page is fetched first and the opener gets the
        // fetched page.
        pageId ?: return
        NetworkHelper.executeNetwork(context, IFunction0 {
            NetworkHelper.getPageDetail(pageId)
        }, IAction1 { page ->
            ShareHelper.openPageDetail(context, page, title)
        })
    }

}
