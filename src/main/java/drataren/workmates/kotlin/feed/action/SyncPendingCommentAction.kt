/*
 * Fetches every pending comment for one channel in a single page and stores that page in FeedState
 * under the channel, only when SettingHelper.hasWorkmates is true.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel

class SyncPendingCommentAction(val channelId: String?)
    : AsyncAction<FeedState, PagingModel<CommentItem>>() {
    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: PagingModel<CommentItem>?): FeedState? {
        // Keyed by the original channelId, which may be null, even though the request uses "0" for
        // it.
        return state?.updatePendingComment(channelId, updated)
    }

    override fun executeAsync(): Observable<PagingModel<CommentItem>> {
        // A null channel is requested as "0", and Integer.MAX_VALUE as the page size asks for all
        // pending comments at once.
        val url = UrlHelper.pendingCommentUrl(channelId ?: "0", Integer.MAX_VALUE)
        val type = object : TypeToken<PagingModel<CommentItem>>() {}.type
        return NetworkHelper.obsGet(url, type)
    }
}
