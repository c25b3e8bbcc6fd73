/*
 * Applies a real-time reaction update to a cached post. The post is looked up under its group id,
 * and for group posts the null-group copy is used if that lookup finds nothing. The incoming
 * reaction list replaces the old one and the total is summed again. The item is then stored under
 * the group and the null group, or under the company list for company posts.
 */
package drataren.workmates.social.timeline.store.actions;

import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class RealTimeReactAction extends ActionBase<SocialStore.State> {
    protected final String groupId;
    protected final String socialId;
    protected final List<ApiReaction> reactions;

    public RealTimeReactAction(String groupId, String socialId, List<ApiReaction> reactions){
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactions = reactions;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        boolean isCompanyFeedSocialItem = StringHelper.isEmpty(groupId);

        SocialItem item = state.model().getSocialItemById(groupId, socialId);

        // Fallback for group posts whose group list does not hold the post.
        if (!isCompanyFeedSocialItem && item == null) {
            item = state.model().getSocialItemById(null, socialId);
        }

        // If neither lookup finds the post, the update is dropped.
        if (item != null) {
            item.assignedReactions = reactions;
            // The total is rebuilt from the list, not adjusted: counts 3 and 2 give 5.
            item.totalReactionCount = 0;

            for (ApiReaction reaction : reactions) {
                item.totalReactionCount += reaction.count;
            }
            item.lastChanged = new Date();

            state.updateSocialItem(groupId, item);
            if (!isCompanyFeedSocialItem) {
                state.updateSocialItem(null, item);
            } else {
                state.updateCompanySocialItem(item);
            }
        }
    }
}
