/*
 * Records, for one group, whether more social items remain to be loaded.
 */
package drataren.workmates.group.model;

public class MoreGroupSocialItem {

    public final String groupId;
    public final boolean hasMoreItems;

    public MoreGroupSocialItem(String groupId, boolean hasMoreItems) {
        this.groupId = groupId;
        this.hasMoreItems = hasMoreItems;
    }
}
