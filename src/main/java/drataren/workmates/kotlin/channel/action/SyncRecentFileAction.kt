/*
 * Fetches a channel's recent files with one GET and stores the resulting list in ChannelState
 * under that channel id.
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

class SyncRecentFileAction(private val channelId: String?) :
    AsyncAction<ChannelState, List<ChannelFileItem>>() {

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }


    /**
     * The channel id and the fixed argument 5 go to UrlHelper, and the JSON body is read as a list
     * of ChannelFileItem.
     */
    override fun executeAsync(): Observable<List<ChannelFileItem>> {
        return NetworkHelper.obsGet(
            UrlHelper.channelRecentFileUrl(channelId, 5),
            object : TypeToken<List<ChannelFileItem>>() {}.type
        )
    }

    /**
     * The same channelId used for the request keys the update, so the result lands on the channel
     * it was fetched for. If the state is null, the result is null.
     */
    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: List<ChannelFileItem>?
    ): ChannelState? {
        return state?.updateRecentFile(channelId, updated)
    }
}
