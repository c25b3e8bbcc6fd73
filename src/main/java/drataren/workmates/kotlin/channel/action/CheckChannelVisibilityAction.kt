/*
 * Fetches whether the secret-channel notification is visible from the server. The result is stored
 * into ChannelStore's state through hideChannelNotification.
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
import drataren.workmates.shared.utilities.StringHelper

class CheckChannelVisibilityAction: AsyncAction<ChannelState, Boolean>() {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun executeAsync(): Observable<Boolean> {
        // Parses the response data as a boolean, and anything StringHelper cannot parse becomes
        // false.
        return NetworkHelper.obsGet(UrlHelper.secretChannelVisibleNotificationUrl()).map<Boolean> { StringHelper.parseBoolean(it.data, false) }
    }

    override fun applyAsyncChanged(state: ChannelState?, updated: Boolean?): ChannelState? {
        // A null result is treated as false, and a null state stays null.
        return state?.hideChannelNotification(updated ?: false)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        // Returns true only when the other action is an UpdateChannelVisibilityAction, and false
        // for every other type.
        return action is UpdateChannelVisibilityAction
    }
}
