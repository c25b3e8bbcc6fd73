/*
 * Puts a SocialItem supplied by the caller into HomeStore through updatePost, synchronously. This
 * is the same call the reaction and poll actions make after they edit an item.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.social.models.item.SocialItem;

public class UpdateSocialHomeAction extends ActionBase<HomeStore.State> {

    /**
     * The item is stored as passed in, with no lookup and no timestamp change.
     */
    private SocialItem _item;

    public UpdateSocialHomeAction(SocialItem item) {
        _item = item;
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        state.updatePost(_item);
    }
}
