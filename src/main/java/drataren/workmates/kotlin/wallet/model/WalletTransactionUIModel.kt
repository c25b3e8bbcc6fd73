package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.employee.model.Employee

/**
 * A wallet transaction row with the directory record of its associated employee.
 */
class WalletTransactionUIModel(val item: WalletTransaction) : IChanged {
    var employee: Employee? = null

    override var lastChanged: Long = item.lastChanged

    /**
     * Takes the employee from the directory, else the one the transaction carries.
     */
    fun updateEmployee(map: Map<String, Employee>) {
        employee = item.associatedEmployee?.id?.let { map[it] } ?: item.associatedEmployee
        lastChanged = maxOf(item.lastChanged, employee?.lastChanged ?: 0L)
    }

    override fun hashCode(): Int = item.hashCode()

    override fun equals(other: Any?): Boolean = item == (other as? WalletTransactionUIModel)?.item
}
