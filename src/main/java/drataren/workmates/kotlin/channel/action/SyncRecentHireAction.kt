/*
 * Fetches one page of a channel's recent hires as string ids and stores them in ChannelState under
 * that channel id.
 */
package drataren.workmates.kotlin.channel.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel

class SyncRecentHireAction(
    private val channelId: String?,
    private val isNewer: Boolean
) : AsyncAction<ChannelState, PagingModel<String>>() {

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    /**
     * isNewer is passed to the URL builder together with the fixed arguments -1 and null. The
     * response is read as a PagingModel of strings.
     */
    override fun executeAsync(): Observable<PagingModel<String>> {
        return NetworkHelper.obsGet(
            UrlHelper.channelRecentHireUrl(channelId, isNewer, -1, null),
            object : TypeToken<PagingModel<String>>() {}.type
        )
    }

    /**
     * Only items from the page reach the state, and the other paging fields are dropped. A null
     * response passes null items to updateRecentHire.
     */
    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: PagingModel<String>?
    ): ChannelState? {
        return state?.updateRecentHire(channelId, updated?.items)
    }
}
