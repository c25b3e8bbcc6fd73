/*
 * Gson maps each value to its serialized name, and InActive is written as "Inactive".
 */
package drataren.workmates.people.models.constants;

import com.google.gson.annotations.SerializedName;

public enum AccountStatusType {
    @SerializedName("Active")Active,
    @SerializedName("Inactive")InActive,
    @SerializedName("PendingActivation") PendingActivation
}
