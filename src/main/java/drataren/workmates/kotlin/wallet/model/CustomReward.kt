package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.EntityBase

/**
 * A custom reward of the company catalog. A null quantityInStock counts as no stock limit.
 */
class CustomReward : EntityBase<String?>() {
    var name: String? = null
    var description: String? = null
    var cost: Double = 0.0
    var imageResourceId: String? = null
    var imageResourceCropParametersCsv: String? = null
    var quantityInStock: Double? = null
    var unlimited: Boolean = false
}
