/*
 * Asks the event-permission endpoint about one channel, parses the reply as a CompanyEventModel
 * and stores it with ChannelState.updateEventModel under the same channelId, null included.
 */
package drataren.workmates.kotlin.channel.action

import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.home.model.CompanyEventModel
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

/**
 * Fetches whether events may be created in a channel (null: the company feed) and the create URL.
 */
class SyncEventUrlAction(private val channelId: String?) :
    AsyncAction<ChannelState, CompanyEventModel>() {

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun executeAsync(): Observable<CompanyEventModel> {
        return NetworkHelper.obsGet(
            UrlHelper.channelEventPermissionUrl(channelId),
            CompanyEventModel::class.java
        )
    }

    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: CompanyEventModel?
    ): ChannelState? {
        // A null state returns null with no update, while a null model is still passed to the
        // state.
        return state?.updateEventModel(channelId, updated)
    }
}
