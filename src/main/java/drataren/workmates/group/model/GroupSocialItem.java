/*
 * Immutable pairing of a group id with a set of social items for that group; both fields are
 * final.
 */
package drataren.workmates.group.model;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.social.models.item.SocialItem;

public class GroupSocialItem {

    public final String groupId;
    public final ImmutableSet<SocialItem> socialItems;

    public GroupSocialItem(String groupId, ImmutableSet<SocialItem> socialItems) {
        this.groupId = groupId;
        this.socialItems = socialItems;
    }
}
