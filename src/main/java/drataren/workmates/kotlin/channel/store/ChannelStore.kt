/*
 * Keeps ChannelState persisted as JSON, giving JsonStore an empty state and its class. On init,
 * null values in two maps are filled through ShareHelper, then each pending favorite change is
 * resent.
 */
package drataren.workmates.kotlin.channel.store

import drataren.android.framework.database.store.JsonStore
import drataren.workmates.kotlin.favorite.action.UpdateFavoriteChannelAction
import drataren.workmates.kotlin.share.helper.ShareHelper

class ChannelStore : JsonStore<ChannelState>() {

    override fun onInitState(s: ChannelState?) {
        super.onInitState(s)
        // Runs after the superclass init; a null state skips the fill and the resend.
        s ?: return

        //Update null value
        ShareHelper.updateMapNullValue(s.widgetInfoMap)
        ShareHelper.updateMapNullValue(s.pendingFavoriteMap)

        //Call sync data
        s.pendingFavoriteMap.forEach { UpdateFavoriteChannelAction(it.key, it.value).start() }
    }

    override fun newState(): ChannelState {
        return ChannelState()
    }

    override fun jsonClass(): Class<ChannelState> {
        return ChannelState::class.java
    }

}
