package drataren.workmates.kotlin.wallet.model

import drataren.workmates.kotlin.employee.model.Employee

/**
 * A wallet transaction detail with its associated employee and the catalog gift card or custom
 * reward it refers to, when they are still in the catalog.
 */
class WalletTransactionDetailUIModel(val item: WalletTransactionDetail) {
    var employee: Employee? = null
    var giftCard: GiftCardModel? = null
    var customReward: CustomReward? = null

    /**
     * Takes the employee from the directory, else the one the transaction carries.
     */
    fun updateEmployee(map: Map<String, Employee>) {
        employee = item.associatedEmployee?.id?.let { map[it] } ?: item.associatedEmployee
    }
}
