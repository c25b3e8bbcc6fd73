/*
 * Loads the gift card list from the gift card URL as an Observable and merges it into the wallet
 * store's state through updateGiftCards. The anonymous TypeToken subclass keeps the List element
 * type for Gson, which a plain class literal would lose to erasure.
 */
package drataren.workmates.kotlin.wallet.action

import io.reactivex.Observable
import com.google.gson.reflect.TypeToken
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.wallet.model.GiftCardModel
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore

internal class SyncGiftCardAction : AsyncAction<WalletState, List<GiftCardModel>>() {

    override fun getStore(): StoreBase<WalletState> = StoreFactory.getStore(WalletStore::class.java)

    override fun executeAsync(): Observable<List<GiftCardModel>>? = NetworkHelper.obsGet(UrlHelper.giftCardUrl(), object : TypeToken<List<GiftCardModel>>() {}.type)

    /**
     * Returns true only when the other action is also a SyncGiftCardAction.
     */
    override fun sequence(action: ActionBase<*>): Boolean = action is SyncGiftCardAction

    /**
     * A null state or a null card list yields null rather than a new state.
     */
    override fun applyAsyncChanged(state: WalletState?, giftCards: List<GiftCardModel>?): WalletState? {
        if (giftCards != null && state != null) {
            return state.updateGiftCards(giftCards)
        }

        return null
    }
}
