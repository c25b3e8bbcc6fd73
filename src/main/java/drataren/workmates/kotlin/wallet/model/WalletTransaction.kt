package drataren.workmates.kotlin.wallet.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.wallet.model.constant.TransactionPointType
import drataren.workmates.wallet.model.constant.TransactionType

/**
 * One wallet movement. associatedEmployee is the other person of a kudos or transfer, brand the
 * gift card brand.
 */
open class WalletTransaction : EntityBase<String?>() {
    var type: TransactionType? = null
    var pointsTransactionType: TransactionPointType? = null
    var points: Int = 0
    var updatedOn: Date? = null
    var brand: String? = null
    var associatedEmployee: Employee? = null
}
