/*
 * Three kinds; SerializedName fixes the Gson names to the exact constant names.
 */
package drataren.workmates.account.model;

import com.google.gson.annotations.SerializedName;

//Onboard,Workmates,TimeOff

public enum  AdpType {
    @SerializedName("Onboard")
    Onboard,
    @SerializedName("Workmates")
    Workmates,
    @SerializedName("TimeOff")
    TimeOff
}
