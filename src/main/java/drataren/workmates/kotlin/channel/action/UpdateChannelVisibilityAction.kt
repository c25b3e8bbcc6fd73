/*
 * Sends a PUT to the secret-channel visibility notification URL and turns the response into a
 * success flag. When that flag is true, the flag is applied to ChannelState through
 * hideChannelNotification.
 */
package drataren.workmates.kotlin.channel.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class UpdateChannelVisibilityAction : AsyncAction<ChannelState, Boolean>() {

    /**
     * The PUT has no body. Each response is reduced to its isSuccess value.
     */
    override fun executeAsync(): Observable<Boolean> {
        return NetworkHelper.obsPut(
            UrlHelper.secretChannelVisibleNotificationUrl(),
            null
        ).map { it.isSuccess }
    }

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    /**
     * Returns true only when the other action is a CheckChannelVisibilityAction.
     */
    override fun sequence(action: ActionBase<*>): Boolean {
        return action is CheckChannelVisibilityAction
    }

    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: Boolean?
    ): ChannelState? {
        // Only an explicit true reaches hideChannelNotification. False or null leaves the state
        // object returned as it was received.
        return if (updated == true) {
            state?.hideChannelNotification(updated)
        } else {
            state
        }
    }
}
