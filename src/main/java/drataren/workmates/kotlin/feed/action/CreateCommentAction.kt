/*
 * Creates a new comment on a feed, or edits an existing one, and keeps the FeedStore state in step
 * with the server. Construction may raise the comment count and starts the picture upload for the
 * comment's tmpId. applyChanged then writes the comment into state straight away. executeAsync
 * waits on that upload's status, checks any links and refreshes an incomplete article preview. It
 * then posts or puts the comment, and applyAsyncChanged merges the server's copy or removes the
 * local one. onError retries when the network is missing; any other error deletes the local
 * comment.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import java.net.UnknownHostException
import java.util.Date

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
import drataren.workmates.kotlin.feed.model.ArticleDetail
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.model.CreateCommentInfo
import drataren.workmates.kotlin.feed.model.CreateCommentModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.RatingHelper
import drataren.workmates.kotlin.upload.model.UploadResourceModel
import drataren.workmates.kotlin.upload.worker.WorkerHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.UrlHelper

class CreateCommentAction(private val channelId: String?,
                          private val feedId: String,
                          private val item: CommentItem,
                          private val repliedId: String?) : AsyncAction<FeedState, CommentItem>(true) {

    init {
        // The count rises only for an unsynced comment whose create info says it needs no
        // approval. A null mustApproved or null create info compares unequal to false, so the
        // count stays the same.
        if (!item.isSynced && item.localCreateInfo?.mustApproved == false) {
            UpdateCommentCountAction(channelId, feedId, 1).start()
        }

        // The upload is keyed by the comment's tmpId. executeAsync later checks the upload status
        // under that same key.
        WorkerHelper.workerUpload(item.tmpId, AuthStore.instance.userId, item.localCreateInfo?.pictures,
                null)
    }

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    /**
     * Returns true for six comment and feed action types that this action is ordered with.
     */
    override fun sequence(action: ActionBase<*>): Boolean {
        return (action is CreateCommentAction
                || action is SyncCommentAction
                || action is SyncFeedAction
                || action is SyncFeedDetailAction
                || action is DeleteCommentAction
                || action is SyncPendingCommentAction)
    }

    override fun executeAsync(): Observable<CommentItem>? {
        // A comment with no create info has nothing to send, so no observable is returned.
        val localCreate: CreateCommentInfo = item.localCreateInfo ?: return null
        val (actionType, status) = WorkerHelper.checkUpload(item.tmpId)
        return when (actionType) {
            // The UnknownHostException here makes onError return RETRY.
            ActionType.RETRY -> {
                Observable.error(UnknownHostException())
            }

            // A PermissionException is not an UnknownHostException, so onError deletes the local
            // comment.
            ActionType.ERROR -> {
                Observable.error(PermissionException())
            }

            ActionType.COMPLETE -> {
                Observable.create { emitter ->
                    // A link the server reports an error for ends the action with an empty comment
                    val links = UrlHelper.extractLinks(item.content)
                    if (links?.isEmpty() == false) {
                        for (url in links!!) {
                            val result = NetworkHelper.executeGet<ErrorModel>(
                                WebApiUrl.getLoadArticleDetailsUrl(UrlHelper.encodeURL(UrlHelper.autoPrefixScheme(url))),
                                ErrorModel::class.java
                            )
                            if (result != null && !StringHelper.isEmpty(result.error)) {
                                // The empty CommentItem has no id. applyAsyncChanged therefore
                                // removes a new comment by its tmpId and leaves an edited one as
                                // it is.
                                emitter.onNext(CommentItem())
                                emitter.onComplete()
                                return@create
                            }
                        }
                    }

                    // Resource ids from the upload status take priority. Without a status, they
                    // are taken from the local pictures.
                    localCreate.resourceIds = if (status != null) status.resources
                        else FeedHelper.getResourceIds(localCreate.pictures)

                    val articleDetail = item.articleDetails
                    val articleUrl: String? =
                        if (articleDetail != null && FeedHelper.articleParseSuccess(
                                articleDetail.parseResult
                            )
                        ) {
                            // The article URL is used only when parsing succeeded, and it falls
                            // back to the image URL when the article URL is null.
                            if (articleDetail.articleUrl != null) articleDetail.articleUrl else articleDetail.imageUrl
                        } else {
                            null
                        }

                    // The preview is fetched again only when there is a URL and parsing was
                    // reported as "NotComplete". The fetched details replace the item's details
                    // before the create model is built.
                    if (!StringHelper.isEmpty(articleUrl)
                        && "NotComplete" == articleDetail?.parseResult
                    ) {
                        val url = WebApiUrl.getLoadArticleDetailsUrl(
                            UrlHelper.encodeURL(UrlHelper.autoPrefixScheme(articleUrl))
                        )
                        item.articleDetails = NetworkHelper.get(url, ArticleDetail::class.java)
                    }

                    val createModel = CreateCommentModel(item, repliedId)
                    var result: CommentItem
                    // An item with no id is posted as a new comment, and one with an id is sent
                    // with put as an edit. A null response becomes an empty CommentItem on either
                    // path.
                    if (StringHelper.isEmpty(item.id)) {
                        result = NetworkHelper.post(
                            WebApiUrl.getSocialPostCommentUrl(feedId),
                            CommentItem::class.java,
                            JsonHelper.serialize(createModel)
                        ) as CommentItem? ?: CommentItem()
                    } else {
                        result = NetworkHelper.put(
                            WebApiUrl.getEditCommentUrl(
                                feedId,
                                item.id
                            ), CommentItem::class.java,
                            JsonHelper.serialize(createModel)
                        ) as CommentItem? ?: CommentItem()
                    }
                    // After sending, the local create data is dropped. The tmpId and replied-to id
                    // are copied onto the server's copy before it is emitted.
                    item.localCreateInfo = null
                    result.tmpId = item.tmpId
                    result.refCommentId = repliedId
                    FeedHelper.deleteCommentFile(item)
                    emitter.onNext(result)
                    emitter.onComplete()
                }
            }
        }
    }

    override fun onError(throwable: Throwable): ActionType {
        // Only a missing host is retried.
        if (throwable is UnknownHostException) {
            return ActionType.RETRY
        }

        // Any other failure removes the local comment and its file, then ends the action as
        // complete.
        DeleteCommentAction(channelId, feedId, item).start()
        FeedHelper.deleteCommentFile(item)
        return ActionType.COMPLETE
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        // The replied-to id is set on the item on both paths below.
        item.refCommentId = repliedId
        // Unsynced comments go in as pending. Synced ones get lastChanged stamped in epoch
        // milliseconds and are updated in place.
        if (!item.isSynced) {
            return state?.addPendingComment(feedId, item)
        }
        item.lastChanged = Date().time.toLong()
        return state?.updateComment(channelId, feedId, item)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: CommentItem?): FeedState? {
        // No result leaves the state unchanged.
        if (updated == null) {
            return state
        }

        // A result with no id means nothing was saved. A local-only comment is removed by tmpId,
        // and an edit keeps its existing state.
        if (StringHelper.isEmpty(updated.id)) {
            if (StringHelper.isEmpty(item.id)) {
                return state?.deleteComment(channelId, feedId, null, item.tmpId)
            }
            return state
        }

        // A pending comment triggers a refresh of the channel's pending schedule count and of the
        // group's pending requests.
        if (updated.isPending) {
            GetPendingScheduleCountAction(channelId).start()
            GetPendingRequestAction(updated.groupId).start()
        }

        // The rating is updated only when a new comment was created, not when one was edited.
        if (StringHelper.isEmpty(item.id)) {
            RatingHelper.updateRating()
        }
        return state?.updateComment(channelId, feedId, updated)
    }
}
