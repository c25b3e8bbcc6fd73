/*
 * None has no annotation, so Gson reads and writes it under its constant name.
 */
package drataren.workmates.people.models.constants;

import com.google.gson.annotations.SerializedName;

public enum SecurityRoleType {
    None,
    @SerializedName("HrAdmin")HrAdmin,
    @SerializedName("Manager")Manager,
    @SerializedName("Employee")Employee,
    @SerializedName("HrUser")HrUser,
    @SerializedName("ItUser")ItUser
}
