/*
 * Fetches the detail of one wallet transaction by id and stores it through
 * updateWalletTransDetail. Unlike the redeem detail action, the id here may be null.
 */
package drataren.workmates.kotlin.wallet.action

import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetail
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore

class SyncWalletTransDetailAction(private val transId: String?) : AsyncAction<WalletState, WalletTransactionDetail>() {

    override fun getStore(): StoreBase<WalletState> = StoreFactory.getStore(WalletStore::class.java)

    override fun executeAsync(): Observable<WalletTransactionDetail>? {
        // A null id means no URL can be built, so executeAsync returns null and obsGet is never
        // called.
        if (transId == null) {
            return null
        }
        return NetworkHelper.obsGet(UrlHelper.walletTransDetailUrl(transId), WalletTransactionDetail::class.java)
    }

    /**
     * Both the state and the detail must be non-null to produce an updated state; otherwise null
     * is returned.
     */
    override fun applyAsyncChanged(state: WalletState?, detail: WalletTransactionDetail?): WalletState? {
        if (detail != null && state != null) {
            return state.updateWalletTransDetail(detail)
        }
        return null
    }
}
