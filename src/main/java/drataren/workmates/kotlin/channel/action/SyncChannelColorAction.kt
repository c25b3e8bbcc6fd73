/*
 * Downloads the full list of group colors and stores it in ChannelState through
 * updateChannelColor. isValid is tied to SettingHelper.isWorkmatesEnabled().
 */
package drataren.workmates.kotlin.channel.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.model.ChannelColorItem
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.shared.business.WebApiUrl

class SyncChannelColorAction : AsyncAction<ChannelState, ArrayList<ChannelColorItem>>() {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun executeAsync(): Observable<ArrayList<ChannelColorItem>> {
        // An anonymous TypeToken subclass keeps the ArrayList<ChannelColorItem> element type,
        // which erasure would otherwise lose, so the response can be deserialized as a typed list.
        val type = object : TypeToken<ArrayList<ChannelColorItem>>() {}.type
        return NetworkHelper.obsGet(WebApiUrl.getAllGroupColorUrl(), type)
    }

    override fun applyAsyncChanged(state: ChannelState?, updated: ArrayList<ChannelColorItem>?): ChannelState? {
        // A null list is passed to updateChannelColor as is, and a null state stays null.
        return state?.updateChannelColor(updated)
    }

    override fun isValid(): Boolean {
        return SettingHelper.isWorkmatesEnabled()
    }
}
