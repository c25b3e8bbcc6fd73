/*
 * Turns an API feed item into the matching SocialItem subclass by testing its content type against
 * each known post kind in turn, handing the whole API item to that subclass's constructor.
 */
package drataren.workmates.social.models.item;

import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;

public class SocialItemFactory {
    public static SocialItem getSocialItem(ApiSocialItem item) {
        // The first matching type wins, and any unlisted type, including a null one, falls back to
        // TextSocialItem, so a result is always produced. For example, LeaveRequestPost yields a
        // TimeOffLeaveSocialItem, while AvailabilityStatusPost yields a LeaveSocialItem.
        return (item.contentType == ContentType.AvailabilityStatusPost ? new LeaveSocialItem(item) :
                item.contentType == ContentType.TextPost ? new TextSocialItem(item) :
                        item.contentType == ContentType.WorkAnniversaryPost ? new AnniversarySocialItem(item) :
                                item.contentType == ContentType.BirthdayPost ? new BirthdaySocialItem(item) :
                                        item.contentType == ContentType.CompanyEventPost ? new CompanyEventSocialItem(item) :
                                                item.contentType == ContentType.AnnounceHirePost ? new HireSocialItem(item) :
                                                        item.contentType == ContentType.KudosPost ? new KudosSocialItem(item) :
                                                                item.contentType == ContentType.SpotlightPost ? new SpotlightSocialItem(item) :
                                                                        item.contentType == ContentType.LeaveRequestPost ? new TimeOffLeaveSocialItem(item) :
                                                                                item.contentType == ContentType.PollPost ? new PollSocialItem(item) :
                                                                                        new TextSocialItem(item));

    }
}
