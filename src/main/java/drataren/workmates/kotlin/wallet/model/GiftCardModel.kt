package drataren.workmates.kotlin.wallet.model

import java.io.Serializable

import drataren.workmates.wallet.model.Reward

/**
 * One gift card brand of the reward catalog with its rewards.
 */
class GiftCardModel : Serializable {
    var name: String? = null
    var imageUrl: String? = null
    var rewards: List<Reward>? = null
}
