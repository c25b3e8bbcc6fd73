package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.IChanged

/**
 * A redeem transaction row. giftCard and customReward are the catalog items it refers to, when
 * they are still in the catalog.
 */
class RedeemTransactionUIModel(val item: RedeemTransaction) : IChanged {
    var giftCard: GiftCardModel? = null
    var customReward: CustomReward? = null

    override var lastChanged: Long = item.lastChanged

    override fun hashCode(): Int = item.hashCode()

    override fun equals(other: Any?): Boolean = item == (other as? RedeemTransactionUIModel)?.item
}
