/*
 * Holds one group's feed state, with a separate item set, last date and flag for whether items
 * remain, for both the main list and search results. Both item sets start empty.
 */
package drataren.workmates.social.models;

import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.social.models.item.SocialItem;

public class SocialState {
    public boolean itemsLeft;
    public Date lastSyncDate;
    public String groupId;
    public ImmutableSet<SocialItem> mainItems = new ImmutableSet<>(new SocialItem[0]);
    public Date lastSearchDate;
    public boolean searchItemsLeft;
    public ImmutableSet<SocialItem> searchItems = new ImmutableSet<>(new SocialItem[0]);
    public Integer filterKey;
}
