/*
 * Applies a list of ids to the presence store's state through PresenceState.update. A null state
 * is passed through unchanged as null.
 */
package drataren.workmates.kotlin.share.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.store.PresenceState
import drataren.workmates.kotlin.share.store.PresenceStore

class UpdatePresenceAction(private val ids: List<String>) : ActionBase<PresenceState>() {
    override fun getStore(): StoreBase<PresenceState> {
        return StoreFactory.getStore(PresenceStore::class.java)
    }

    override fun applyChanged(state: PresenceState?): PresenceState? {
        return if (state != null) {
            state.update(ids)
        } else state
    }
}
