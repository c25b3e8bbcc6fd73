/*
 * Leave or availability states with int codes 0 to 7, read and written by Gson through the
 * annotations below and exposed as numbers by getValue.
 */
package drataren.workmates.social.models.constants;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum LeaveStatusType implements Serializable {
    /**
     * This constant has no annotation, so Gson uses its name, "NoStatus". Each other constant is
     * written as its digit string but read from either the digit or the name. For example, Sick is
     * written as "3", and both "3" and "Sick" read back as Sick.
     */
    NoStatus(0),
    @SerializedName(value = "1", alternate = "Available")
    Available(1),
    @SerializedName(value = "2", alternate = "OutOfOffice")
    OutOfOffice(2),
    @SerializedName(value = "3", alternate = "Sick")
    Sick(3),
    @SerializedName(value = "4", alternate = "BusinessTrip")
    BusinessTrip(4),
    @SerializedName(value = "5", alternate = "Remote")
    Remote(5),
    @SerializedName(value = "6", alternate = "Vacation")
    Vacation(6),
    @SerializedName(value = "7", alternate = "Parental")
    Parental(7);

    private final int value;

    LeaveStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
