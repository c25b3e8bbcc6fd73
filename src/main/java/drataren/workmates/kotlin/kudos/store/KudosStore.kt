/*
 * Gives the JSON-backed store an empty KudosState as its starting state and KudosState as the
 * class it maps JSON to.
 */
package drataren.workmates.kotlin.kudos.store

import drataren.android.framework.database.store.JsonStore

class KudosStore : JsonStore<KudosState>() {
    override fun newState(): KudosState {
        return KudosState()
    }

    override fun jsonClass(): Class<KudosState> {
        return KudosState::class.java
    }
}
