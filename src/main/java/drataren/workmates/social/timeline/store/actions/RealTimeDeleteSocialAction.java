/*
 * Removes a post from the cached lists when a real-time delete arrives, without any server call.
 * The item found under the given group id is removed from that group's list and from the company
 * list.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class RealTimeDeleteSocialAction extends ActionBase<SocialStore.State> {
    protected String groupId;
    protected final String socialId;

    public RealTimeDeleteSocialAction(String groupId, String socialId) {
        this.groupId = groupId;
        this.socialId = socialId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        SocialItem item = state.model().getSocialItemById(groupId, socialId);
        state.removeSocialItem(groupId, item);
        // The company list is handed the same item found under groupId, even when groupId is
        // empty.
        state.removeCompanySocialItem(item);
    }
}
