/*
 * Text post model that adds media, attachments and optional article details to the shared
 * user-post fields.
 */
package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.api.ApiSocialItem;

public class TextSocialItem extends UserPostItem {
    public List<SocialMedia> media;
    public List<Attachment> attachments;
    public ArticleDetails articleDetails;

    public TextSocialItem(ApiSocialItem item) {
        super(item);

        this.articleDetails = item.articleDetails;
        // Missing media or attachment lists become empty ones so callers can iterate without null
        // checks; article details are copied as they are.
        this.media = item.media == null ? new ArrayList<>() : item.media;
        this.attachments = item.attachments == null ? new ArrayList<>() : item.attachments;
    }
}
