package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.wallet.model.RewardBrandUIModel

/**
 * A gift card tile with the balance; minPrice is the cheapest amount the card can be redeemed for.
 */
class GiftCardUIModel(val item: GiftCardModel, val points: Int) : IChanged {
    val minPrice: Int = RewardBrandUIModel(WalletHelper.getRewardBrand(item), points).minPrice

    override var lastChanged: Long = 0L
}
