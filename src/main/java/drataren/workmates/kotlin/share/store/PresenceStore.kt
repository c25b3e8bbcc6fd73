/*
 * Holds PresenceState in memory, starting from an empty online map.
 */
package drataren.workmates.kotlin.share.store

import drataren.android.framework.database.store.MemoryStore

class PresenceStore : MemoryStore<PresenceState>() {
    override fun newState(): PresenceState {
        return PresenceState()
    }
}
