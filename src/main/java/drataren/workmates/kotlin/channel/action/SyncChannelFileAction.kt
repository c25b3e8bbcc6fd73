/*
 * Requests the file list of one channel folder, parsed as a JSON list, then passes the channel id,
 * folder id and list to ChannelState.updateFiles so the result lands under the same folder that
 * was requested.
 */
package drataren.workmates.kotlin.channel.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

/**
 * Fetches the files of one folder of a channel (folderId null: the root) and replaces that
 * folder's list.
 */
class SyncChannelFileAction(private val channelId: String?, private val folderId: String?) :
    AsyncAction<ChannelState, List<ChannelFileItem>>() {

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun executeAsync(): Observable<List<ChannelFileItem>> {
        return NetworkHelper.obsGet(
            UrlHelper.channelFileUrl(channelId, folderId),
            object : TypeToken<List<ChannelFileItem>>() {}.type
        )
    }

    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: List<ChannelFileItem>?
    ): ChannelState? {
        // A null state skips the update and returns null; a null list is passed on as it is.
        return state?.updateFiles(channelId, folderId, updated)
    }
}
