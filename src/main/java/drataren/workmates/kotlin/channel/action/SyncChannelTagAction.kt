/*
 * Requests a channel's tag list through NetworkHelper.obsGet, parsed with a TypeToken for
 * List<ChannelTagModel>, and stores it with ChannelState.updateChannelTag under the same channelId
 * used in the URL, so a null id is both requested and stored as null.
 */
package drataren.workmates.kotlin.channel.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.model.ChannelTagModel
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

/**
 * Fetches the most popular tags of one channel (null: company wide).
 */
class SyncChannelTagAction(private val channelId: String?) :
    AsyncAction<ChannelState, List<ChannelTagModel>>() {

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun executeAsync(): Observable<List<ChannelTagModel>> {
        return NetworkHelper.obsGet(
            UrlHelper.channelTagUrl(channelId),
            object : TypeToken<List<ChannelTagModel>>() {}.type
        )
    }

    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: List<ChannelTagModel>?
    ): ChannelState? {
        // Without a state nothing is updated and null is returned; the channel id and list pass
        // through unchanged.
        return state?.updateChannelTag(channelId, updated)
    }
}
