/*
 * Fetches the detail of a single redeem transaction by its id and stores it in WalletState through
 * updateRedeemTransDetail. A class literal suffices for Gson here because the response type is not
 * generic.
 */
package drataren.workmates.kotlin.wallet.action

import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.wallet.model.RedeemTransactionDetail
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore

class SyncRedeemTransDetailAction(val transId: String) : AsyncAction<WalletState, RedeemTransactionDetail>() {

    override fun getStore(): StoreBase<WalletState> = StoreFactory.getStore(WalletStore::class.java)

    /**
     * The id is built into the URL by redeemTransDetailUrl, so each instance requests only its own
     * transaction.
     */
    override fun executeAsync(): Observable<RedeemTransactionDetail>? = NetworkHelper.obsGet(UrlHelper.redeemTransDetailUrl(transId), RedeemTransactionDetail::class.java)

    /**
     * Yields null when either the state or the fetched detail is null.
     */
    override fun applyAsyncChanged(state: WalletState?, detail: RedeemTransactionDetail?): WalletState? {
        if (detail != null && state != null) {
            return state.updateRedeemTransDetail(detail)
        }

        return null
    }
}
