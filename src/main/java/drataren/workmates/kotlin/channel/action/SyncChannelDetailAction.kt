/*
 * Loads one channel's details from the group-details endpoint and passes the result to
 * ChannelState.updateChannelItem. A null channelId makes executeAsync return null, so no request
 * is made. When the request fails with a PermissionException, its status and error key are copied
 * onto the action before the base onError decides the outcome, so listeners can read them from the
 * action.
 */
package drataren.workmates.kotlin.channel.action

import io.reactivex.Observable
import java.net.HttpURLConnection
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.model.ChannelItem
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.shared.business.WebApiUrl

/**
 * Fetches one channel. On failure, code and error hold the status and the server's error key,
 * for the screens that listen to this action's event.
 */
class SyncChannelDetailAction(val channelId: String?) : AsyncAction<ChannelState, ChannelItem>() {
    /**
     * Stays HTTP_OK unless onError sees a PermissionException, so any other failure still reads
     * 200 here.
     */
    var code: Int = HttpURLConnection.HTTP_OK
    var error: String? = null

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun executeAsync(): Observable<ChannelItem>? {
        channelId ?: return null
        return NetworkHelper.obsGet(WebApiUrl.getGroupDetailsUrl(channelId), ChannelItem::class.java)
    }

    override fun onError(throwable: Throwable): ActionType {
        if (throwable is PermissionException) {
            code = throwable.code
            error = throwable.error?.error
        }
        return super.onError(throwable)
    }

    override fun applyAsyncChanged(state: ChannelState?, updated: ChannelItem?): ChannelState? {
        return state?.updateChannelItem(updated)
    }
}
