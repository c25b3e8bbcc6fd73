/*
 * User post carrying the API item's event details, assigned by reference after UserPostItem's
 * constructor runs.
 */
package drataren.workmates.social.models.item;

import drataren.workmates.social.models.EventDetails;
import drataren.workmates.social.models.api.ApiSocialItem;

public class CompanyEventSocialItem extends UserPostItem {
    public EventDetails eventDetails;

    public CompanyEventSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        eventDetails = apiSocialItem.eventDetails;
    }
}
