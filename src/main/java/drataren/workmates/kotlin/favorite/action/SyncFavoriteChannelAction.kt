/*
 * Refreshes the favourite channels held in the channel store from the server. executeAsync fetches
 * the favourite channel URL, with no channel id, as a JSON list of strings. applyAsyncChanged
 * hands that list to ChannelState.updateFavorites, and getStore ties the action to ChannelStore.
 */
package drataren.workmates.kotlin.favorite.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncFavoriteChannelAction : StateAsyncAction<ChannelState, List<String>>() {
    override fun applyAsyncChanged(state: ChannelState?, response: List<String>?): ChannelState? {
        // A null state stays null, and a null response is passed on unchanged for updateFavorites
        // to handle.
        return state?.updateFavorites(response)
    }

    override fun executeAsync(s: ChannelState?): Observable<List<String>> {
        val url = UrlHelper.favoriteChannelUrl()
        val type = object : TypeToken<List<String>>() {}.type
        return NetworkHelper.obsGet<List<String>>(url, type)
    }

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }
}
