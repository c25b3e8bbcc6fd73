/*
 * Supplies the JsonStore base with a default PageState for new state and PageState as its JSON
 * class.
 */
package drataren.workmates.kotlin.page.store

import drataren.android.framework.database.store.JsonStore

class PageStore : JsonStore<PageState>() {
    override fun newState(): PageState {
        return PageState()
    }

    override fun jsonClass(): Class<PageState> {
        return PageState::class.java
    }

}
