package drataren.workmates.kotlin.wallet.model

import java.io.Serializable
import java.util.Date

import drataren.android.framework.database.store.EntityBase

/**
 * One redemption of points, either for a gift card order or for a custom reward.
 */
open class RedeemTransaction : EntityBase<String?>() {
    var createdOn: Date? = null
    var updatedOn: Date? = null
    var status: TransactionStatusType? = null
    var points: Int = 0
    var quantity: Int = 0
    var giftCardOrder: GiftCardOrder? = null
    var customReward: CustomReward? = null

    class GiftCardOrder : Serializable {
        var orderId: String? = null
        var brandName: String? = null
        var imageUrl: String? = null
    }
}
