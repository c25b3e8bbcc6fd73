package drataren.workmates.kotlin.wallet.model

/**
 * The full record of one redeem transaction, as GET redeem-point/{id} returns it.
 */
class RedeemTransactionDetail : RedeemTransaction()
