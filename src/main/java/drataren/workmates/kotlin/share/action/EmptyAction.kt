/*
 * Action bound to no store: getStore returns null, and no state change is defined.
 */
package drataren.workmates.kotlin.share.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.workmates.kotlin.auth.store.AuthState

class EmptyAction : ActionBase<AuthState>() {
    override fun getStore(): StoreBase<AuthState>? {
        return null
    }
}
