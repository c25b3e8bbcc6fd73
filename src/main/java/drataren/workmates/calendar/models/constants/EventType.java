/*
 * Calendar event kinds, each read by Gson from the JSON string of the same name; CalendarUISource
 * picks the date fields per kind.
 */
package drataren.workmates.calendar.models.constants;

import com.google.gson.annotations.SerializedName;

public enum EventType
{
    @SerializedName("Birthday")
    Birthday,
    @SerializedName("Anniversary")
    Anniversary,
    @SerializedName("LeaveStatusEvent")
    LeaveStatusEvent,
    @SerializedName("CompanyEvent")
    CompanyEvent
}
