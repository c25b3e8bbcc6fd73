/*
 * Adds one channel to, or removes it from, the user's favourites. applyChanged records the
 * requested change in ChannelState, marked unsynced. executeAsync sends a PUT to add or a DELETE
 * to remove at the channel's favourite URL and parses the returned ChannelItem. applyAsyncChanged
 * then writes the server's result, marked synced, and starts UpdateGroupAction with a group built
 * from that channel.
 */
package drataren.workmates.kotlin.favorite.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.group.action.UpdateGroupAction
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.model.ChannelItem
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class UpdateFavoriteChannelAction(
        private val id: String?,
        private val isAdd: Boolean
) : StateAsyncAction<ChannelState, ChannelItem>(true) {

    override fun applyAsyncChanged(state: ChannelState?, response: ChannelItem?): ChannelState? {
        if (response == null) return state
        UpdateGroupAction(GroupHelper.createGroup(response)).start()
        // The id and favourite flag come from the reply, not the constructor values, so the
        // server's outcome wins if it differs from the request.
        return state?.updateFavoriteChannel(id = response.id, isAdd = response.isFavorite, isSynced = true)
    }

    override fun executeAsync(s: ChannelState?): Observable<ChannelItem> {
        return if (!isAdd) NetworkHelper.obsDelete(UrlHelper.favoriteChannelUrl(id), ChannelItem::class.java)
        else NetworkHelper.obsPut(UrlHelper.favoriteChannelUrl(id), null, ChannelItem::class.java)
    }

    override fun applyChanged(state: ChannelState?): ChannelState? {
        return state?.updateFavoriteChannel(id = id, isAdd = isAdd, isSynced = false)
    }

    /**
     * Only a PermissionException stops retries, and any other throwable, network failures
     * included, yields RETRY.
     */
    override fun onError(throwable: Throwable): ActionType {
        when (throwable) {
            is PermissionException -> {
                return ActionType.COMPLETE
            }
        }
        return ActionType.RETRY
    }

    /**
     * Matches other channel favourite updates and channel favourite syncs.
     */
    override fun sequence(action: ActionBase<*>): Boolean {
        return action is UpdateFavoriteChannelAction
                || action is SyncFavoriteChannelAction
    }

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }
}
