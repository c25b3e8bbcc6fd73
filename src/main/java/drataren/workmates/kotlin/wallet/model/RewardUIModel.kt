package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.IChanged

/**
 * A custom reward with the balance it is shown against.
 */
class RewardUIModel(val item: CustomReward, val points: Int, override var lastChanged: Long) : IChanged {
    override fun hashCode(): Int = item.hashCode()

    override fun equals(other: Any?): Boolean = item == (other as? RewardUIModel)?.item
}
