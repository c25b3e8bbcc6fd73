/*
 * Loads the list of custom rewards and folds it into WalletState through updateCustomReward, with
 * a TypeToken subclass carrying the List element type to Gson.
 */
package drataren.workmates.kotlin.wallet.action

import io.reactivex.Observable
import com.google.gson.reflect.TypeToken
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.wallet.model.CustomReward
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore

internal class SyncRewardAction : AsyncAction<WalletState, List<CustomReward>>() {

    override fun getStore(): StoreBase<WalletState> = StoreFactory.getStore(WalletStore::class.java)

    /**
     * No parameters feed the URL, so every instance requests the same reward list.
     */
    override fun executeAsync(): Observable<List<CustomReward>>? = NetworkHelper.obsGet(UrlHelper.customRewardUrl(), object : TypeToken<List<CustomReward>>() {}.type)

    /**
     * If the state or the reward list is null, no updated state is produced and null is returned.
     */
    override fun applyAsyncChanged(state: WalletState?, reward: List<CustomReward>?): WalletState? {
        if (reward != null && state != null) {
            return state.updateCustomReward(reward)
        }

        return null
    }
}
