/*
 * A leave status as it comes from the API: an id, a LeaveStatusType, an activation flag and the
 * ApiSocialItem post tied to it.
 */
package drataren.workmates.social.models;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class LeaveStatusAPIModel {
	public boolean isActivated;
	public ApiSocialItem post;
	public String id;
	public LeaveStatusType status;
}
