/*
 * Lists the kinds of wallet transaction. Each Gson serialized name equals the constant's Java
 * name, so renaming a constant keeps its JSON value.
 */
package drataren.workmates.wallet.model.constant;

import com.google.gson.annotations.SerializedName;

public enum TransactionType {
    @SerializedName("Kudos")
    Kudos,
    @SerializedName("GiftCard")
    GiftCard,
    @SerializedName("TransferPoints")
    TransferPoints,
    @SerializedName("ReceivePoints")
    ReceivePoints,
    @SerializedName("CustomReward")
    CustomReward
}
