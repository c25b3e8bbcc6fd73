/*
 * Posts a new feed item or saves an edit to an existing one, once its files have been uploaded in
 * the background. The constructor starts the upload worker, keyed by tmpId. applyChanged files the
 * item locally as pending or updated. executeAsync checks the worker, fills in resource ids,
 * rewrites inline media, checks links, completes article details and sends a POST or PUT.
 * applyAsyncChanged then swaps the local copy for the server's reply, and an empty FeedItem from
 * executeAsync stands for a post that was refused or failed.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable

import java.net.UnknownHostException
import java.util.Date
import java.util.regex.Pattern

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.group.action.GetPendingRequestAction
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.channel.action.UpdateLastPostedOnAction
import drataren.workmates.kotlin.feed.model.ArticleDetail
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.CreateFeedModel
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.ConfigHelper
import drataren.workmates.kotlin.share.helper.MessageHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.RatingHelper
import drataren.workmates.kotlin.upload.worker.WorkerHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.shared.utilities.UrlHelper

class CreateFeedAction(private val item: FeedItem) : AsyncAction<FeedState, FeedItem>(true) {
    //get some important states before create post
    private val mustApproved = item.localCreateInfo?.mustApproved

    init {
        val info = item.localCreateInfo
        // Upload starts as soon as the action is built, keyed by tmpId, so executeAsync can later
        // ask WorkerHelper.checkUpload for the result of the same job.
        WorkerHelper.workerUpload(
            item.tmpId,
            AuthStore.getInstance().userId,
            info?.pictures, info?.attachments, info?.coverImage, FeedHelper.toFileInfoList(info?.mediaMap)
        )
    }

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    override fun executeAsync(): Observable<FeedItem>? {
        // With no localCreateInfo there is nothing to send, and the method falls through to return
        // null.
        item.localCreateInfo?.run {
            return WorkerHelper.checkUpload(item.tmpId).run {
                // first is the upload status and second is the worker's result. Only COMPLETE goes
                // on to the network; RETRY and ERROR become errors that onError maps to a retry or
                // to removing the item.
                when (first) {
                    ActionType.COMPLETE -> Observable.create {
                        // When the worker returned a result, its resource ids are used and inline
                        // media in the content is rewritten first; otherwise the ids are read from
                        // the files already held in localCreateInfo.
                        second?.run {
                            uploadContentMedia(media)
                            item.coverImageId = resource
                            resourceIds = resources
                            fileResIds = attachments
                        } ?: run {
                            item.coverImageId = coverImage?.resourceId
                            resourceIds = FeedHelper.getResourceIds(pictures)
                            fileResIds = FeedHelper.getResourceIds(attachments)
                        }

                        // Each link in a post that is not an announcement is checked through the
                        // article-details endpoint. A non-empty error on any one link aborts the
                        // post, emitting an empty FeedItem that applyAsyncChanged treats as a post
                        // with no server id.
                        if (!item.isCompanyAnnouncement) {
                            val urls = UrlHelper.extractLinks(item.content)
                            if (urls?.isNotEmpty() == true) {
                                for (url in urls) {
                                    val response = NetworkHelper.executeGet<ErrorModel>(
                                        WebApiUrl.getLoadArticleDetailsUrl(UrlHelper.encodeURL(UrlHelper.autoPrefixScheme(url))),
                                        ErrorModel::class.java
                                    )
                                    if (response != null && !StringHelper.isEmpty(response.error)) {
                                        FeedHelper.deleteFeedFile(item)
                                        it.onNext(FeedItem())
                                        it.onComplete()
                                        return@create
                                    }
                                }
                            }
                        }

                        // articleUrl falls back to imageUrl. Details are fetched again only when
                        // an earlier parse was marked NotComplete, and the fetched value replaces
                        // the whole articleDetails object.
                        val articleUrl = item.articleDetails?.run { articleUrl ?: imageUrl }
                        if (!StringHelper.isEmpty(articleUrl) && item.articleDetails?.parseResult == "NotComplete")
                            //populate more information of article before create post
                            item.articleDetails = NetworkHelper.get(
                                WebApiUrl.getLoadArticleDetailsUrl(
                                    UrlHelper.encodeURL(UrlHelper.autoPrefixScheme(
                                        articleUrl
                                    ))
                                ), ArticleDetail::class.java
                            )

                        item.articleDetails?.normalize()
                        val model = CreateFeedModel(item)
                        // The author id is dropped when it belongs to the signed-in user, and it
                        // is always dropped on edits.
                        if (AuthStore.getInstance().isCurrent(model.authorId))
                            model.authorId = null

                        // An empty item.id means a new post, sent as a POST to the create URL;
                        // otherwise it is an edit, sent as a PUT to that id. A null reply becomes
                        // an empty FeedItem.
                        val feedItem = if (StringHelper.isEmpty(item.id)) {
                            NetworkHelper.post(
                                WebApiUrl.getCreatePostUrl(),
                                FeedItem::class.java,
                                JsonHelper.serialize(model)
                            ) ?: FeedItem()
                        } else {
                            model.authorId = null
                            NetworkHelper.put(
                                WebApiUrl.getEditPostUrl(item.id),
                                FeedItem::class.java,
                                JsonHelper.serialize(model)
                            ) ?: FeedItem()
                        }
                        item.localCreateInfo = null
                        // Copying tmpId onto the reply lets applyAsyncChanged replace the local
                        // pending copy, which is filed under tmpId.
                        feedItem.tmpId = item.tmpId
                        FeedHelper.deleteFeedFile(item)
                        it.onNext(feedItem)
                        it.onComplete()
                    }

                    ActionType.RETRY -> Observable.error(UnknownHostException())
                    ActionType.ERROR -> Observable.error(PermissionException())
                }
            }
        }

        return null
    }

    /**
     * Returns true for other creates, feed and announcement syncs, feed detail syncs and deletes,
     * which are the action types this one is sequenced with.
     */
    override fun sequence(action: ActionBase<*>): Boolean {
        return action is CreateFeedAction
                || action is SyncFeedDetailAction
                || action is SyncFeedAction
                || action is SyncAnnouncementFeedAction
                || action is DeleteFeedAction
    }

    /**
     * A network error (UnknownHostException, which is also raised for RETRY uploads) retries. Any
     * other failure, including the PermissionException raised for ERROR uploads, removes the local
     * item and its files and ends the action.
     */
    override fun onError(throwable: Throwable): ActionType {
        if (throwable is UnknownHostException)
            return ActionType.RETRY

        RemoveFeedAction(item.groupId, item.id, item.tmpId).start()
        FeedHelper.deleteFeedFile(item)
        return ActionType.COMPLETE
    }

    /**
     * Runs before the network call. Mentions are converted first; then an unsynced item is shown
     * as pending in its group, while a synced one is updated with a fresh lastChanged time.
     */
    override fun applyChanged(state: FeedState?): FeedState? {
        parseHtmlMention(item)
        return if (!item.isSynced) state?.addPendingFeed(item.groupId, item)
        else {
            item.lastChanged = Date().time
            state?.updateFeed(item)
        }
    }

    override fun applyAsyncChanged(state: FeedState?, updated: FeedItem?): FeedState? {
        updated ?: return state

        val oldFeedId = item.id
        val newFeedId = updated.id

        // An empty server id means the post was refused or failed. A new post's local copy is
        // deleted by tmpId, while an edit leaves the state as it is.
        if (StringHelper.isEmpty(newFeedId)) {
            if (StringHelper.isEmpty(oldFeedId)) {
                showKudosMessage(updated)
                return state?.deleteFeed(item.groupId, null, item.tmpId, item.authorId)
            }
            return state
        }

        var kudosMessageAlreadyShow = false
        // Kudos is shown here only for a new post that the server published at once and whose
        // create info said no approval was needed; a null mustApproved skips it.
        if (StringHelper.isEmpty(item.id) && updated.isPublished && mustApproved == false) {
            showKudosMessage(updated)
            kudosMessageAlreadyShow = true
        }

        val isCreateNew = StringHelper.isEmpty(oldFeedId)
        if (isCreateNew) {
            RatingHelper.updateRating()
            UpdateLastPostedOnAction(updated.groupId, Date()).start()
        }

        // Pending or unpublished replies refresh the pending and scheduled counts. Pending ones go
        // to the pending list; unpublished ones with a publishedDate go to the schedule; the rest
        // go to announcements. Each one replaces the local copy by tmpId.
        return if (updated.isPending || !updated.isPublished) {
            GetPendingScheduleCountAction(updated.groupId).start()
            if (updated.isPending) {
                if (!kudosMessageAlreadyShow) showKudosMessage(updated)
                GetPendingRequestAction(updated.groupId).start()
                state?.addPendingFeed(updated.groupId, updated, item.tmpId)
            } else {
                if (updated.publishedDate != null)
                    state?.addScheduleFeed(updated.groupId, updated, item.tmpId)
                else
                    state?.addAnnounceFeed(updated, item.tmpId)
            }
        } else {
            // The server's copy replaces the pending one under the editor's groupId, where
            // applyChanged filed it (null for the company feed, which the server names by its id).
            if (isCreateNew) state?.addFeed(item.groupId, updated, item.tmpId)
            else state?.updateFeed(updated)
        }
    }

    /**
     * Only announcement content is rewritten. Each mention span, such as <span class="mention"
     * data-mention="u1" contenteditable="false">Name</span>, becomes @[Name](u1).
     */
    private fun parseHtmlMention(item: FeedItem) {
        if (item.isCompanyAnnouncement && item.content != null){
            val mentionPattern = "<span class=\"mention\" data-mention=\"([a-zA-Z0-9]+)\" contenteditable=\"false\">([^<]+?)</span>"
            // The matcher scans the content as it was at the start, while each replace rewrites
            // item.content, so every copy of a span is replaced on its first match.
            val mentionMatcher = Pattern.compile(mentionPattern).matcher(item.content ?: "")
            while(mentionMatcher.find()) {
                val mentionHtml = mentionMatcher.group()
                val prefixPattern = "<span class=\"mention\" data-mention=\"([a-zA-Z0-9]+)\" contenteditable=\"false\">"
                var prefix = Pattern.compile(prefixPattern).matcher(mentionHtml)
                if(!prefix.find()) continue

                val matchedPrefix = prefix.group()
                // The username is the span's inner text, found by stripping the matched opening
                // tag and the closing tag.
                val username = mentionHtml.replace(matchedPrefix, "").replace("</span>", "")
                val usernameIdPattern = "data-mention=\"([a-zA-Z0-9]+)\""
                var usernameIdMatcher = Pattern.compile(usernameIdPattern).matcher(matchedPrefix)
                var userId: String? = if(usernameIdMatcher.find()) {
                    val matchedUser = usernameIdMatcher.group()
                    matchedUser.replace("data-mention=", "").replace("\"", "")
                } else null

                if(userId != null) {
                    item.content = item.content?.replace(mentionHtml,"@[$username]($userId)")
                }
            }

        }
    }

    /**
     * Only kudos posts show the message. The recipients and points come from the local item, and
     * the pending flag comes from the server's reply.
     */
    private fun showKudosMessage(updated: FeedItem) {
        if (updated.contentType == ContentType.KudosPost) {
            MessageHelper.setKudos(
                item.givenToEmployeeIds,
                item.points,
                updated.isPending
            )
        }
    }

    /**
     * Replaces each temporary <img ... data-id=...> tag in the content with a tag pointing at the
     * uploaded file. A media file whose id appears in the tag gives publicResourceUrl plus its
     * resourceId, written as an img, or as a video that starts at 0.1 seconds.
     */
    private fun uploadContentMedia(media: ArrayList<ApiFileInfo>?) {
        media?.let {
            if (media.isNotEmpty()) {
                val pattern = "<img src=\"([^<>\"]+)\" data-id=\"([0-9A-Za-z-]+)\">"
                val matcher = Pattern.compile(pattern)
                    .matcher(item.content ?: "")
                while (matcher.find()) {
                    val tmpImgLink = matcher.group()
                    for (mediaFile in media) {
                        if (tmpImgLink.contains(mediaFile.id)) {
                            val fileUrl =
                                ConfigHelper.publicResourceUrl + (mediaFile.resourceId ?: "")

                            val replacement = if (!mediaFile.isVideo)
                                "<img src=\"$fileUrl\"></img>"
                            else
                                "<video src=\"$fileUrl#t=0.1\" controls playsinline></video>"

                            // The scan runs over the original content, so once a tag has been
                            // replaced, later media entries matching the same tag find nothing to
                            // replace.
                            item.content = item.content?.replace(tmpImgLink, replacement)
                        }
                    }
                }
            }
        }
    }
}
