package drataren.workmates.kotlin.wallet.model

import java.util.Date

import drataren.android.framework.database.store.IChanged

/**
 * The wallet balance as the reward lists see it.
 */
class PointUIModel(val points: Int) : IChanged {
    override var lastChanged: Long = Date().time
}
