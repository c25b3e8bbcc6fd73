package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.content.Intent
import java.util.Date
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.MissingBundleModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.SignatureModel
import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.social.models.Notification
import drataren.workmates.social.models.NotificationMessage
import drataren.workmates.social.models.constants.NotificationType

object FeedHelper {
    /**
     * Writes each key into its value's id as a side effect, so the map's objects are changed. A
     * null map gives null; list order follows the HashMap's iteration.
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
     * Removes every locally created file of an unsent feed: pictures, attachments, cover image and
     * media.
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

    fun deleteCommentFile(comment : CommentItem) {
        comment.localCreateInfo?.pictures?.let { pics ->
            for (pic in pics) {
                ShareHelper.deleteFileInfo(pic)
            }
        }
    }

    /**
     * Skips items with an empty resourceId; a null list gives null, an empty one an empty list.
     */
    fun getResourceIds(list : List<ApiFileInfo>?) : ArrayList<String?>? {
        if (list == null) return null
        val result = ArrayList<String?>()
        for (item in list) {
            if (!StringHelper.isEmpty(item.resourceId)) {
                result.add(item.resourceId)
            }
        }

        return result
    }

    fun isWeatherAlert(feed : FeedItem?) : Boolean {
        return !StringHelper.isEmpty(feed?.weatherAlertFeatureId)
    }

    /**
     * Folds bundled posts into their head post, removing them from list in place, so only an
     * ArrayList is accepted; null, empty or other list types give null. Returns the bundles whose
     * tail is not loaded yet, and true when every item was already a known bundle member.
     */
    fun updateBundles(latest : Boolean, isSearch: Boolean, filterId: Long?, list : List<FeedItem>?, data: MapFilterData<FeedItem>) : Pair<ArrayList<MissingBundleModel>, Boolean>? {
        if (list == null || list.isEmpty() || list !is ArrayList<FeedItem>)
            return null
        if (isSearch) {
            return Pair(ArrayList(), false) // bundles are not supported in search
        }
        // A latest (first-page) load starts bundle tracking afresh, so ids remembered from older
        // pages stop filtering this one.
        if (latest) {
            if (!isSearch) {
                data.clearBundle()
            }else {
                data.searchList[filterId]?.clearBundle()
            }
        }
        val originSize = list.size
        val keyMap = list.associateBy { it.id }
        val removeList = ArrayList<FeedItem>()
        val removeKey = HashMap<String, String?>()
        val filterList = ArrayList<MissingBundleModel>()
        val searchData = if (!isSearch) null else data.searchList[filterId]
        val bgIds = if (!isSearch) data.bundleIds else searchData?.bundleIds ?: ImmutableMap<String, String?>()
        var removeCount = 0
        for (item in list) {
            // Items without an id are neither removed nor tracked.
            val id = item.id ?: continue
            // Already bundled under some head on an earlier page, so it must not show again on its
            // own. Only these count toward the all-removed flag.
            if (bgIds.containsKey(id)){
                removeCount++
                removeList.add(item)
                continue
            }

            val type = item.contentType
            val relatedBundlePosts = item.relatedBundlePosts
            if (relatedBundlePosts != null && !relatedBundlePosts.isNullOrEmpty()) {
                // The head maps to itself and each bundled post maps to null; the null values
                // later decide what is dropped from data.main.
                removeKey[id] = id
                var isLastP = false
                for (p in relatedBundlePosts) {
                    val pId = p.id ?: continue
                    keyMap[pId]?.let {
                        removeList.add(it)
                    }
                    // Reassigned per post, so only the last post with a non-null id decides
                    // whether the bundle is reported missing.
                    isLastP = keyMap[pId] == null
                    removeKey[pId] = null
                    updateBundleDate(isSearch, type, p.createdOn, data, searchData)
                }
                // the last bundled post is not loaded yet, so the rest of the bundle is missing
                if (isLastP && relatedBundlePosts.isNotEmpty()) {
                    filterList.add(MissingBundleModel(item.contentType, id, relatedBundlePosts.last().id ?: ""))
                }
                // Trims the shown bundle to 3 picks after the full list has been used for removal,
                // dates and the missing check.
                if (canRandomBundle(item.contentType)) {
                    item.relatedBundlePosts = randomBundleList(relatedBundlePosts, 3)
                }
            }

            updateBundleDate(isSearch, type, item.createdOn, data, searchData)
        }

        // Removed after the loop so iterating list is not disturbed.
        list.removeAll(removeList)
        if (!isSearch) {
            if (removeKey.isNotEmpty()) {
                // Copied and reassigned rather than edited, so holders of the old map keep an
                // unchanged snapshot. Heads stay in main; only bundled posts are dropped.
                val tmpMap = HashMap((data.main))
                for (entry in removeKey.entries) {
                    if (entry.value == null) tmpMap.remove(entry.key)
                }
                data.main = tmpMap
            }
            data.bundleIds = bgIds.addMap(removeKey)
        }else {
            data.searchList[filterId]?.let {
                it.bundleIds = bgIds.addMap(removeKey)
            }
        }
        // Example: a 3-item page whose ids are all already in bundleIds returns true; if one item
        // is new, false.
        return Pair(filterList, removeCount == originSize)
    }

    /**
     * Returns a copy without id; the passed map is left as it was.
     */
    fun deleteItem(id : String, map : HashMap<String, FeedItem>) : HashMap<String, FeedItem> {
        val tmpList = HashMap((map))
        tmpList.remove(id)
        return tmpList
    }

    /**
     * Promotes the first bundled post to be the new head, carrying the remaining posts. Prefers a
     * loaded copy from bundle, then map; otherwise builds one from the old head with the post's
     * id, author and date. Gives null when id is absent or has no bundled posts.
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
            // The promoted post must not stay in its own bundle.
            mutableList.removeFirstOrNull()
            if (newItem == null) {
                newItem = item.clone()
                newItem.id = topModel?.id
                newItem.authorId = topModel?.authorId
                newItem.localExist = false
                newItem.newHireId = topModel?.newHireId
                newItem.createdOn = topModel?.createdOn
            }
            newItem.relatedBundlePosts = mutableList
        }
        return newItem
    }

    @Suppress("UNCHECKED_CAST")
    fun addAndDeleteItem(add : FeedItem?, id : String, map : HashMap<String, FeedItem>) : HashMap<String, FeedItem> {
        // Shallow copy: the FeedItem objects are shared with map, so the bundle edit below also
        // shows through map.
        val tmpList = HashMap(map)
        if (add != null) {
            // the added item is stored under its id even when that id is null
            (tmpList as MutableMap<String?, FeedItem>)[add.id] = add
        }
        // Only the first bundle holding id is edited; lastChanged is bumped so the head is seen as
        // changed.
        for (entry in tmpList.entries) {
            val bundle = entry.value.relatedBundlePosts ?: continue
            val bundleItem = bundle.firstOrNull { it.id == id } ?: continue
            val mutableList = ArrayList(bundle)
            mutableList.remove(bundleItem)
            entry.value.relatedBundlePosts = mutableList
            entry.value.lastChanged = Date().time
            break
        }
        // Runs after add is stored, so add is dropped again when its id equals id.
        tmpList.remove(id)
        return tmpList
    }

    fun openCommentDetail(context : Context, notification: Notification, showReply : Boolean) {

        val dataParams = DataParams()
        dataParams.tagged = notification.isTagged
        dataParams.commentId = notification.commentId
        dataParams.employeeId = notification.employeeId

        // Add notificationType to dataParams
        dataParams.notificationType = notification.type

        dataParams.postOwnerId = notification.postOwnerId
        dataParams.notificationMessage = notification.notificationMessage
        dataParams.repliedCommentOwnerId = notification.repliedCommentOwnerId

        // The replied comment is passed on only when the caller asks to show the reply.
        dataParams.repliedId = if (showReply) notification.repliedCommentId else null
        drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity.startActivity(context, notification.groupId, notification.postId, dataParams)
    }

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

    fun getCommentText(ctx: Context, name : String?, message: NotificationMessage?) : String{
        // Author name falls back to name, then to an empty string.
        val authorFullName = message?.messageData?.commentAuthorFullName ?: (name ?: "")
        // Templates must match exactly; anything else, including a null message, uses the generic
        // post text.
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

    fun getLikeCommentText(ctx: Context, name : String?, message: NotificationMessage?) : String{
        val authorFullName = message?.messageData?.commentAuthorFullName ?: (name ?: "")
        val text = when(message?.messageTemplate ?:""){
            "**{commentAuthorFullName}** reacted to a comment you were tagged in." -> ShareHelper.getString(ctx, R.string.name_reacted_to_a_comment_you_were_tagged_in)
            else -> ShareHelper.getString(ctx, R.string.name_reacted_to_your_comment)
        }
        return text.replace("{commentAuthorFullName}",authorFullName,false)
    }

    /**
     * Same rules as the comment texts, but with the postReactionAuthor placeholder.
     */
    fun getInAppReactionText(ctx: Context, name : String?, message: NotificationMessage?) : String{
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

    fun hasSignature(model : SignatureModel?): Boolean{
        // Either a drawn signature resource or signature text is enough.
        return model != null && (!StringHelper.isEmpty(model.userSignature) || !StringHelper.isEmpty(model.resourceId))
    }

    fun getBundleNotificationText(ctx: Context, message: NotificationMessage?): String{
        val groupName = message?.messageData?.channelName ?: ""

        // An unmatched template is shown as sent, still with {channelName} filled in; a null
        // message gives an empty string.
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

}
