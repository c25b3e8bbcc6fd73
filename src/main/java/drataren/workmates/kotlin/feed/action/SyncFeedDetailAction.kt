/*
 * Fetches a single post by its id and then either replaces it in FeedState or removes it.
 * executeAsync emits the parsed item, or an empty FeedItem when the request fails or the post is
 * not found; it passes on as an error only those exceptions that are not a 404
 * PermissionException. applyAsyncChanged keeps only items whose isSynced is true, so a placeholder
 * item leads to the post being deleted. isDeleteByAuthor records a not-found reply and is set in
 * both executeAsync and onError.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import java.net.HttpURLConnection
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.shared.business.WebApiUrl

class SyncFeedDetailAction(val channelId: String?, val feedId: String?) : AsyncAction<FeedState, FeedItem>() {

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    /**
     * Set to true when the result reports not found, or when a PermissionException carries code
     * 404.
     */
    var isDeleteByAuthor: Boolean = false

    override fun executeAsync(): Observable<FeedItem>? {
        if (feedId == null) {
            return null
        }

        return Observable.create<FeedItem> { e ->
            try {
                val url = WebApiUrl.getPostUrl(feedId!!)
                val result = NetworkHelper.get(url)
                isDeleteByAuthor = result.isNotFound
                if (result.isSuccess) {
                    val feedItem = JsonHelper.deSerialize<FeedItem>(FeedItem::class.java, result.data)
                    if (feedItem != null) {
                        e.onNext(feedItem)
                        e.onComplete()
                    } else {
                        // An empty FeedItem stands for a post that could not be read, which
                        // applyAsyncChanged turns into a delete.
                        e.onNext(FeedItem())
                        e.onComplete()
                    }
                } else {
                    e.onNext(FeedItem())
                    e.onComplete()
                }
            } catch (ex: Throwable) {
                // A 404 PermissionException is treated as a deleted post and ends the stream
                // normally instead of raising an error.
                if (ex is PermissionException && ex.code == HttpURLConnection.HTTP_NOT_FOUND) {
                    isDeleteByAuthor = true
                    e.onNext(FeedItem())
                    e.onComplete()
                } else {
                    e.onError(ex)
                }
            }
        }
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is CreateFeedAction
    }

    override fun onError(throwable: Throwable): ActionType {
        if (throwable is PermissionException) {
            // Covers errors that reach the framework's error path; any other error code resets the
            // flag to false.
            isDeleteByAuthor = throwable.code == HttpURLConnection.HTTP_NOT_FOUND
        }
        return super.onError(throwable)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: FeedItem?): FeedState? {
        // Anything other than a synced item, including the placeholder, removes the post with this
        // channelId and feedId.
        return if (updated != null && updated.isSynced) {
            state?.updateFeed(updated)
        } else state?.deleteFeed(channelId, feedId, null, null)
    }
}
