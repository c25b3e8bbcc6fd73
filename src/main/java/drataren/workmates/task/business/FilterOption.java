/*
 * Task list filter choices. Each constant carries the same string in its Gson @SerializedName and
 * in its description, so JSON values and getDescription() agree.
 */
package drataren.workmates.task.business;

import com.google.gson.annotations.SerializedName;

public enum  FilterOption
{
    @SerializedName("DueSoon")
    DUE_SOON("DueSoon"),
    @SerializedName("MyTask")
    MY_TASK("MyTask"),
    @SerializedName("PastDue")
    PAST_DUE("PastDue"),
    @SerializedName("Approval")
    APPROVAL("Approval");

    private String description;

    FilterOption(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
