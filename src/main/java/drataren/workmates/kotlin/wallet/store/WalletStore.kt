/*
 * Binds WalletState to JsonStore: newState supplies an empty state, and jsonClass supplies its
 * type.
 */
package drataren.workmates.kotlin.wallet.store

import drataren.android.framework.database.store.JsonStore

class WalletStore: JsonStore<WalletState>(false) {
    override fun newState(): WalletState = WalletState()

    override fun jsonClass(): Class<WalletState> = WalletState::class.java
}
