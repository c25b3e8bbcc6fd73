/*
 * Message kinds; the annotations make Gson read and write them as the lower- or camel-case strings
 * shown rather than the constant names.
 */
package drataren.workmates.inbox.model;

import com.google.gson.annotations.SerializedName;

public enum MessageType {
    @SerializedName("pin")
    PIN,
    @SerializedName("gif")
    GIF,
    @SerializedName("file")
    FILE,
    @SerializedName("join")
    JOIN,
    @SerializedName("leave")
    LEAVE,
    @SerializedName("multi")
    MULTI,
    @SerializedName("rename")
    RENAME,
    @SerializedName("remove")
    REMOVE,
    @SerializedName("survey")
    SURVEY,
    @SerializedName("inactive")
    INACTIVE,
    @SerializedName("integrationMeeting")
    INTEGRATION_MEETING
}
