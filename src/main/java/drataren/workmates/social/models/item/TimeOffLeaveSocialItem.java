/*
 * Leave request post: a text post that also keeps the leave and return dates, whether the status
 * is active now, and the availability status text.
 */
package drataren.workmates.social.models.item;

import java.util.Date;

import drataren.workmates.social.models.api.ApiSocialItem;

public class TimeOffLeaveSocialItem extends TextSocialItem {
    public Date leavingOn;
    public Date returningOn;
    public boolean isStatusNowActive;
    public String timeOffAvailabilityStatus;

    public TimeOffLeaveSocialItem(ApiSocialItem item) {
        super(item);

        this.leavingOn = item.leavingOn;
        this.returningOn = item.returningOn;
        this.isStatusNowActive = item.isStatusNowActive;
        this.timeOffAvailabilityStatus = item.timeOffAvailabilityStatus;
    }
}
