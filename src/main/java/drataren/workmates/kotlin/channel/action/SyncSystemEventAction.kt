/*
 * Fetches either birthday or anniversary events for a channel and writes them to the matching part
 * of ChannelState.
 */
package drataren.workmates.kotlin.channel.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.home.model.HomeEventModel
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

/**
 * isBirthday is read in both executeAsync and applyAsyncChanged. Because of this, a single action
 * always pairs the birthday URL with updateBirthday, and the anniversary URL with
 * updateAnniversary.
 */
class SyncSystemEventAction(private val channelId: String?, private val isBirthday: Boolean) :
    AsyncAction<ChannelState, List<HomeEventModel>>() {

    /**
     * Both URL choices return a list of HomeEventModel, so one TypeToken serves both branches.
     */
    override fun executeAsync(): Observable<List<HomeEventModel>> {
        val url = if (isBirthday) {
            UrlHelper.chanelBirthdayUrl(channelId)
        } else {
            UrlHelper.chanelAnniversaryUrl(channelId)
        }
        return NetworkHelper.obsGet(
            url,
            object : TypeToken<List<HomeEventModel>>() {}.type
        )
    }

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    /**
     * Example: with isBirthday false, the fetched list goes to updateAnniversary(channelId, list).
     * A null state yields null in either branch.
     */
    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: List<HomeEventModel>?
    ): ChannelState? {
        return if (isBirthday) {
            state?.updateBirthday(channelId, updated)
        } else {
            state?.updateAnniversary(channelId, updated)
        }
    }
}
