/*
 * Text post for a leave status. After the parent constructor runs, it copies the status, whether
 * the status is active now, and the leaving and returning dates from the API item, sharing the
 * same Date objects.
 */
package drataren.workmates.social.models.item;

import java.util.Date;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class LeaveSocialItem extends TextSocialItem {
    public LeaveStatusType status;
    public Date returningOn;
    public Date leavingOn;
    public boolean isStatusNowActive;

    public LeaveSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        status = apiSocialItem.status;
        isStatusNowActive = apiSocialItem.isStatusNowActive;
        returningOn = apiSocialItem.returningOn;
        leavingOn = apiSocialItem.leavingOn;
    }
}
