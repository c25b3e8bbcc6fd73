/*
 * Holds the wallet data kept by WalletStore: gift cards, custom rewards, paged wallet and redeem
 * transactions with their has-more flags, and per-transaction details. Each update method sets a
 * field on this instance and then returns copyState, a new object that points to the same sets, so
 * the store receives a distinct state instance on every change.
 */
package drataren.workmates.kotlin.wallet.store

import drataren.android.framework.data.ImmutableSet
import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.wallet.model.CustomReward
import drataren.workmates.kotlin.wallet.model.GiftCardModel
import drataren.workmates.kotlin.wallet.model.RedeemTransaction
import drataren.workmates.kotlin.wallet.model.RedeemTransactionDetail
import drataren.workmates.kotlin.wallet.model.WalletTransaction
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetail
import drataren.workmates.shared.model.DetectResult

class WalletState : IJsonState {
    /**
     * Start true so the first page is requested; after each page load they take itemsLeft from the
     * result.
     */
    var hasWalletTransMore = true
    var hasRedeemTransMore = true
    var giftCards: ImmutableSet<GiftCardModel> = ImmutableSet()
    var customRewards : ImmutableSet<CustomReward> = ImmutableSet()
    var walletTransactions: ImmutableSet<WalletTransaction> = ImmutableSet()
    var redeemTransactions: ImmutableSet<RedeemTransaction> = ImmutableSet()
    @Transient var walletTransDetails: ImmutableSet<WalletTransactionDetail> = ImmutableSet()
    @Transient var redeemTransDetails: ImmutableSet<RedeemTransactionDetail> = ImmutableSet()

    /**
     * Shallow copy: the new state shares every ImmutableSet reference with this one.
     */
    private fun copyState(): WalletState {
        return WalletState().also {
            it.giftCards = giftCards
            it.customRewards = customRewards
            it.walletTransactions = walletTransactions
            it.hasWalletTransMore = hasWalletTransMore
            it.hasRedeemTransMore = hasRedeemTransMore
            it.redeemTransactions = redeemTransactions
            it.walletTransDetails = walletTransDetails
            it.redeemTransDetails = redeemTransDetails
        }
    }

    fun updateGiftCards(list: List<GiftCardModel>): WalletState {
        giftCards = ImmutableSet(list)
        return copyState()
    }

    fun updateCustomReward(list: List<CustomReward>): WalletState {
        this.customRewards = ImmutableSet(list)
        return copyState()
    }

    /**
     * A refresh replaces the list with the first page; any other call merges the page into the
     * existing set through update.
     */
    fun updateWalletTransactions(result: PagingModel<WalletTransaction>, isRefresh: Boolean): WalletState {
        walletTransactions = when(isRefresh) {
            true -> ImmutableSet(result.items)
            else -> walletTransactions.update(result.items)
        }

        hasWalletTransMore = result.itemsLeft
        return copyState()
    }

    fun updateRedeemTransactions(result: DetectResult<RedeemTransaction>, isRefresh: Boolean): WalletState {
        redeemTransactions = when(isRefresh) {
            true -> ImmutableSet(result.items)
            else -> redeemTransactions.update(result.items)
        }

        hasRedeemTransMore = result.itemsLeft
        return copyState()
    }

    /**
     * Adds the detail to walletTransDetails through ImmutableSet.update, leaving the other fields
     * untouched.
     */
    fun updateWalletTransDetail(transaction: WalletTransactionDetail): WalletState {
        walletTransDetails = walletTransDetails.update(transaction)
        return copyState()
    }

    fun updateRedeemTransDetail(transaction: RedeemTransactionDetail): WalletState {
        redeemTransDetails = redeemTransDetails.update(transaction)
        return copyState()
    }
}
