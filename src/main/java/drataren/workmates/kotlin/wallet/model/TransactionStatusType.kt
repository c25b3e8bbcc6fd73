package drataren.workmates.kotlin.wallet.model

import com.google.gson.annotations.SerializedName

/**
 * Status of a redeem transaction as the server sends it.
 */
enum class TransactionStatusType {
    @SerializedName(value = "Completed", alternate = ["COMPLETED"])
    COMPLETED,
    @SerializedName(value = "Incomplete", alternate = ["INCOMPLETE"])
    INCOMPLETE,
    @SerializedName(value = "Canceled", alternate = ["CANCELED"])
    CANCELED,
    @SerializedName(value = "Deleted", alternate = ["DELETED"])
    DELETED
}
