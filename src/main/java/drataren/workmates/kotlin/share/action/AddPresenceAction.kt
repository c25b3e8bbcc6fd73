/*
 * Sets the presence of one id on the presence store's state by passing the id and flag to
 * PresenceState.presence. When there is no state, the action returns null.
 */
package drataren.workmates.kotlin.share.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.store.PresenceState
import drataren.workmates.kotlin.share.store.PresenceStore

class AddPresenceAction(private val id: String, private val isPresence: Boolean) : ActionBase<PresenceState>() {
    override fun getStore(): StoreBase<PresenceState> {
        return StoreFactory.getStore(PresenceStore::class.java)
    }

    override fun applyChanged(state: PresenceState?): PresenceState? {
        return state?.presence(id, isPresence)
    }
}
