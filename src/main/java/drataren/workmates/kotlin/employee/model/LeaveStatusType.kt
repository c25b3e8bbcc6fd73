/*
 * Leave statuses whose Gson names are numeric strings, with each constant's own name accepted as
 * an alternate; value holds the same number as an Int.
 */
package drataren.workmates.kotlin.employee.model

import com.google.gson.annotations.SerializedName

enum class LeaveStatusType(val value : Int){
    /**
     * Declaration order differs from numeric order, so ordinal is not value: Sick has ordinal 0
     * but value 3.
     */
    @SerializedName(value = "3", alternate = ["Sick"])
    Sick(3),
    @SerializedName(value = "5", alternate = ["Remote"])
    Remote(5),
    @SerializedName(value = "6", alternate = ["Vacation"])
    Vacation(6),
    @SerializedName(value = "7", alternate = ["Parental"])
    Parental(7),
    @SerializedName(value = "1", alternate = ["Available"])
    Available(1),
    @SerializedName(value = "2", alternate = ["OutOfOffice"])
    OutOfOffice(2),
    @SerializedName(value = "4", alternate = ["BusinessTrip"])
    BusinessTrip(4)
}
