/*
 * Requests a channel's widget list with fixed item counts and stores it through
 * ChannelState.updateChannelWidget, keyed by the same channelId, which may be null.
 */
package drataren.workmates.kotlin.channel.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.model.ChannelWidgetItem
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

/**
 * Fetches the info widgets of one channel (null: the company feed). The sizes match what the
 * widgets show: 7 pictures and 5 links.
 */
class SyncChannelWidgetAction(private val channelId: String?) :
    AsyncAction<ChannelState, List<ChannelWidgetItem>>() {

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun executeAsync(): Observable<List<ChannelWidgetItem>> {
        return NetworkHelper.obsGet(
            UrlHelper.channelWidgetUrl(channelId, 7, 5),
            object : TypeToken<List<ChannelWidgetItem>>() {}.type
        )
    }

    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: List<ChannelWidgetItem>?
    ): ChannelState? {
        // A null state yields null; the list is passed on even when it is null.
        return state?.updateChannelWidget(channelId, updated)
    }
}
