/*
 * Application categories a task can belong to. SerializedName sets the JSON text Gson reads and
 * writes, and the description is a separate display text. The two differ only for TIME_OFF, which
 * is written TimeOff but described as Time Off.
 */
package drataren.workmates.task.taskList.models.constants;

import com.google.gson.annotations.SerializedName;

public enum ApplicationType {
    @SerializedName("Onboard")
    ON_BOARD("Onboard"),
    @SerializedName("Assets")
    ASSETS("Assets"),
    @SerializedName("TimeOff")
    TIME_OFF("Time Off"),
    @SerializedName("Benefits")
    BENEFITS("Benefits"),
    @SerializedName("Kudos")
    KUDOS("Kudos"),
    @SerializedName("People")
    PEOPLE("People"),
    @SerializedName("Offboard")
    OFF_BOARD("Offboard"),
    @SerializedName("PE")
    PE("PE");

    private String description;

    ApplicationType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
