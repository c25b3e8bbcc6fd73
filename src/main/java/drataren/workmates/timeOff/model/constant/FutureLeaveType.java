/*
 * Lists the two states a future leave can be in, Pending and Approved. Gson maps each constant to
 * that JSON string, and getDescription returns the same text.
 */
package drataren.workmates.timeOff.model.constant;

import com.google.gson.annotations.SerializedName;

public enum FutureLeaveType {

    @SerializedName("Pending")
    PENDING("Pending"),

    @SerializedName("Approved")
    APPROVED("Approved");

    private String description;

    FutureLeaveType(String description) {

        this.description = description;
    }


    public String getDescription() {

        return description;
    }
}
