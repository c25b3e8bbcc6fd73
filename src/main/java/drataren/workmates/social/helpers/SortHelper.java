/*
 * Orders social feed items. Unacknowledged mandatory-read posts aimed at the current employee come
 * first, then pinned items, then the newest published date. Ties are broken by post id,
 * descending, ignoring case.
 */
package drataren.workmates.social.helpers;

import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItem;

public class SortHelper {
    public static int onSort(SocialItem item1, SocialItem item2){
        boolean item1MandatoryNotRead = (item1.contentType == ContentType.MandatoryReadPost) && !item1.isAcknowledged && item1.isCurrentEmployeeAudience;
        boolean item2MandatoryNotRead = (item2.contentType == ContentType.MandatoryReadPost) && !item2.isAcknowledged && item2.isCurrentEmployeeAudience;

        if (item1MandatoryNotRead != item2MandatoryNotRead)
            return item1MandatoryNotRead ? -1 : 1;

        if (item1.isPinned != item2.isPinned)
            return item1.isPinned ? -1 : 1;

        // Fills a missing published date with the creation date on the item itself, so the
        // fallback remains after sorting.
        if (item1.publishedDate == null)
            item1.publishedDate = item1.createdOn;

        if (item2.publishedDate == null)
            item2.publishedDate = item2.createdOn;

        // The operands are swapped so that later dates sort first.
        int result = item2.publishedDate.compareTo(item1.publishedDate);
        return result != 0 ? result : StringHelper.compareToIgnoreCase(item2.postId, item1.postId);
    }
}
