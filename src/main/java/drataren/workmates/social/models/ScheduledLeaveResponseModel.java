/*
 * Response carrying either an id, leave status and related post, or just a numeric response code.
 * Each constructor fills one of these sets and leaves the other fields at their defaults.
 */
package drataren.workmates.social.models;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class ScheduledLeaveResponseModel {
    public String id;
    public LeaveStatusType status;
    public ApiSocialItem post;
    public int responseCode;

    public ScheduledLeaveResponseModel() {
    }

    public ScheduledLeaveResponseModel(int responseCode) {
        this.responseCode = responseCode;
    }

    public ScheduledLeaveResponseModel(String id, LeaveStatusType status, ApiSocialItem post) {
        this.id = id;
        this.status = status;
        this.post = post;
    }
}
