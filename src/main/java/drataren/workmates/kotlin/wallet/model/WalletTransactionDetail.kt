package drataren.workmates.kotlin.wallet.model

import java.io.Serializable

import drataren.workmates.wallet.model.WalletKudos
import drataren.workmates.wallet.model.WalletReward

/**
 * A wallet transaction with what it was for: the kudos, the gift card order or the custom reward.
 */
class WalletTransactionDetail : WalletTransaction() {
    var kudos: WalletKudos? = null
    var reward: WalletReward? = null
    var customReward: TransactionReward? = null
    var message: String? = null

    class TransactionReward : Serializable {
        var id: String? = null
        var brandName: String? = null
        var quantity: Int = 0
        var imageResourceId: String? = null
        var imageResourceCropParametersCsv: String? = null
    }
}
