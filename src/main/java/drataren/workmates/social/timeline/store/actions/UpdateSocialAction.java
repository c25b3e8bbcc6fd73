/*
 * Replaces a post in SocialStore with an already updated copy, synchronously, and forwards the
 * same item to UpdateSocialHomeAction. The group copy is written first, then its mirror: the
 * null-group list for channel posts, the company list otherwise.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.action.UpdateSocialHomeAction;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class UpdateSocialAction extends ActionBase<SocialStore.State> {
    private SocialItem _item;
    private String _groupId;

    public UpdateSocialAction(String groupId, SocialItem updatedItem) {
        _item = updatedItem;
        _groupId = groupId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        state.updateSocialItem(_groupId, _item);

        if (!StringHelper.isEmpty(_groupId))
            state.updateSocialItem(null, _item);
        else
            state.updateCompanySocialItem(_item);

        // The home screen receives the item for channel posts as well as company posts.
        new UpdateSocialHomeAction(_item).start();
    }
}
