/*
 * Serializable applicant counts: a total and a new count read from the JSON field new.
 */
package drataren.workmates.recruit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JobApplicantModel implements Serializable {
    public int total;
    @SerializedName("new") public int newValue;
}
