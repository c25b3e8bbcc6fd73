package drataren.workmates.kotlin.home.store

import drataren.android.framework.database.store.JsonStore

/**
 * Binds HomeState to JsonStore, supplying a fresh empty state and its class object.
 */
class HomeStore : JsonStore<HomeState>(false) {
    override fun newState(): HomeState {
        return HomeState()
    }

    override fun jsonClass(): Class<HomeState> {
        return HomeState::class.java
    }
}
