/*
 * Pulls up to 20 wallet transactions relative to a cursor date and hands the page to
 * updateWalletTransactions. The cursor comes from scanning the transactions already in the state.
 * With isNewer it keeps the date that DateHelper.compare ranks last; otherwise it keeps the one
 * ranked first. A refresh skips the scan, and isRefresh is also passed on as the clear flag. The
 * action is valid only while the setting store reports kudos with reward.
 */
package drataren.workmates.kotlin.wallet.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.wallet.model.WalletTransaction
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.setting.store.SettingStore
import java.util.Date

class SyncWalletTransAction(private val isRefresh: Boolean, private val isNewer: Boolean) : StateAsyncAction<WalletState, PagingModel<WalletTransaction>>() {

    override fun getStore(): StoreBase<WalletState> = StoreFactory.getStore(WalletStore::class.java)

    override fun isValid(): Boolean = SettingStore.instance.isKudosWithReward()

    override fun executeAsync(state: WalletState?): Observable<PagingModel<WalletTransaction>> {
        // Newest (or oldest) update time among the loaded transactions
        var lastDate: Date? = null
        if (!isRefresh) {
            val items = state?.walletTransactions
            if (items != null) {
                for (item in items) {
                    // The first item seeds the cursor, so with a single loaded transaction its own
                    // date becomes the cursor.
                    if (lastDate == null) {
                        lastDate = item.updatedOn
                        continue
                    }

                    if (isNewer && DateHelper.compare(lastDate, item.updatedOn) < 0) {
                        lastDate = item.updatedOn
                        continue
                    }

                    if (!isNewer && DateHelper.compare(lastDate, item.updatedOn) > 0) {
                        lastDate = item.updatedOn
                    }
                }
            }
        }

        // With isRefresh set or no loaded transactions, lastDate is still null when the URL is
        // built.
        return NetworkHelper.obsGet(UrlHelper.walletTransactionUrl(isNewer, lastDate, 20), object : TypeToken<PagingModel<WalletTransaction>>() {}.type)
    }

    override fun applyAsyncChanged(state: WalletState?, transactions: PagingModel<WalletTransaction>?): WalletState? {
        // A null state or a null page returns null instead of an updated state.
        if (transactions != null && state != null) {
            return state.updateWalletTransactions(transactions, isRefresh)
        }

        return null
    }
}
