/*
 * Fetches one page of redeem transactions, 20 per page, and writes the result into WalletState
 * through updateRedeemTransactions. The sync type picks both the page and the clear flag: MORE
 * continues from the loaded count, while LATEST and CHANGED ask for page 0 and clear. isValid ties
 * the action to the setting store's kudos-with-reward flag.
 */
package drataren.workmates.kotlin.wallet.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.wallet.model.RedeemTransaction
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.setting.store.SettingStore
import drataren.workmates.shared.model.DetectResult

class SyncRedeemTransAction(private val syncType: SyncType) : StateAsyncAction<WalletState, DetectResult<RedeemTransaction>>() {

    override fun getStore(): StoreBase<WalletState> = StoreFactory.getStore(WalletStore::class.java)

    override fun isValid(): Boolean = SettingStore.instance.isKudosWithReward()

    override fun executeAsync(state: WalletState?): Observable<DetectResult<RedeemTransaction>>? {
        val redeems = state?.redeemTransactions
        val size = redeems?.size ?: 0
        // A CHANGED sync skips the request entirely once any redeem transaction is already loaded,
        // so only an empty list is fetched this way.
        if (size > 0 && syncType == SyncType.CHANGED) {
            return null
        }
        // Index of the next page to load, 20 items per page
        val page: Int = if (syncType == SyncType.MORE) Math.floor((size.toFloat() / 20).toDouble()).toFloat().toInt()
        else 0

        return NetworkHelper.obsGet(UrlHelper.redeemTransactionUrl(page, 20), object : TypeToken<DetectResult<RedeemTransaction>>() {}.type)
    }

    override fun applyAsyncChanged(state: WalletState?, result: DetectResult<RedeemTransaction>?): WalletState? {
        // Only MORE passes false as the clear flag to updateRedeemTransactions.
        val clear = syncType == SyncType.LATEST || syncType == SyncType.CHANGED
        if (result != null && state != null) {
            return state.updateRedeemTransactions(result, clear)
        }

        return null
    }
}
