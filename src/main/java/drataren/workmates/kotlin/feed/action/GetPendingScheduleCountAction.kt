/*
 * Fetches the number of pending scheduled posts for a channel and stores it in the feed state.
 * isValid gates the action on the workmates setting. executeAsync and applyAsyncChanged work out
 * the group id the same way, so the count is stored under the same key the URL was built from.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.feed.model.PendingScheduleCountModel
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class GetPendingScheduleCountAction(private val channelId: String?)
    : AsyncAction<FeedState, PendingScheduleCountModel?>() {

    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates()
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is GetPendingScheduleCountAction
    }

    override fun executeAsync(): Observable<PendingScheduleCountModel?> {
        // For example, a channel that isCompanyFeed reports as the company feed becomes a null
        // group id. Any other channel id is passed through unchanged.
        val groupId = if (GroupHelper.isCompanyFeed(channelId)) null else channelId
        return NetworkHelper.obsGet(UrlHelper.pendingScheduleCountFeedUrl(groupId), PendingScheduleCountModel::class.java)
    }

    override fun applyAsyncChanged(state: FeedState?, result: PendingScheduleCountModel?): FeedState? {
        val groupId = if (GroupHelper.isCompanyFeed(channelId)) null else channelId
        // A null result returns null rather than the unchanged state.
        return result?.let { state?.updatePendingScheduleCount(groupId, it) }
    }
}
