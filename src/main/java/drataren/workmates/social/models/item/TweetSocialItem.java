/*
 * Post type whose reference resolution skips the base class entirely and always reports the item
 * ready to display.
 */
package drataren.workmates.social.models.item;

import java.util.Map;

import drataren.workmates.people.models.People;
import drataren.workmates.social.models.api.ApiSocialItem;

public class TweetSocialItem extends SocialItem {
    public TweetSocialItem(ApiSocialItem item) {
        super(item);
    }

    @Override
    public boolean updateReference(Map<String, People> pinnedMap) {
        return true;
    }
}
