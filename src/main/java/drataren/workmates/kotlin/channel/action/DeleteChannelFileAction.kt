/*
 * Deletes one file from a channel in two places. applyChanged removes it from the local
 * ChannelState, and executeAsync sends a DELETE request carrying the file id. The server's success
 * flag is never folded back into state. Failures end as either an error or a retry depending on
 * the exception type.
 */
package drataren.workmates.kotlin.channel.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class DeleteChannelFileAction(private val channelId: String?, private val fileId: String) : AsyncAction<ChannelState, Boolean>(true) {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun executeAsync(): Observable<Boolean> {
        // Builds a JSON body keyed "ids" that holds a one-element list. If serialization yields
        // null, an empty string is passed instead.
        val ids = JsonHelper.jsonListString("ids", JsonHelper.serialize(arrayListOf(fileId)) ?: "")
        return NetworkHelper.obsDelete(UrlHelper.deleteFileUrl(channelId), ids).map { it.isSuccess }
    }

    override fun applyChanged(state: ChannelState?): ChannelState? {
        return state?.deleteFile(channelId, fileId)
    }

    override fun applyAsyncChanged(state: ChannelState?, updated: Boolean?): ChannelState? {
        // Returns the state unchanged, so the server's result never alters the local removal.
        return state
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncChannelFileAction
    }

    override fun onError(throwable: Throwable): ActionType {
        // A PermissionException ends the action as ERROR, and every other throwable yields RETRY.
        if (throwable is PermissionException)
            return ActionType.ERROR

        return ActionType.RETRY
    }

}
