/*
 * Lists whether a transaction adds or removes points, mapped by name for Gson.
 */
package drataren.workmates.wallet.model.constant;

import com.google.gson.annotations.SerializedName;

public enum  TransactionPointType {
    @SerializedName("Deposit")
    Deposit,
    @SerializedName("Withdrawal")
    Withdrawal
}
