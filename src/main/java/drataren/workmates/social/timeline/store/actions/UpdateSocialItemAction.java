/*
 * Stamps a social item with the current time and writes it into the social store's state. It is
 * written once under its groupId, then a second time: through updateSocialItem with a null group
 * when groupId is non-empty, otherwise through updateCompanySocialItem.
 */
package drataren.workmates.social.timeline.store.actions;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class UpdateSocialItemAction extends ActionBase<SocialStore.State> {
    protected final String groupId;
    protected final SocialItem socialItem;

    //region constructors
    public UpdateSocialItemAction(String groupId, SocialItem socialItem) {
        this.groupId = groupId;
        this.socialItem = socialItem;
    }
    //endregion

    //region implements abstract class
    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    /**
     * Business logic here to change data
     *
     * @param state current model of store
     */
    @Override
    protected void applyChange(SocialStore.State state) {
        // A null item leaves the state untouched. An empty or null groupId still goes to the first
        // updateSocialItem call, so that call sees whatever id was given.
        if (socialItem != null) {
            // The same object is passed to every write, so all stored references carry this one
            // timestamp.
            socialItem.lastChanged = new Date();
            state.updateSocialItem(groupId, socialItem);
            if (!StringHelper.isEmpty(groupId))
                state.updateSocialItem(null, socialItem);
            else
                state.updateCompanySocialItem(socialItem);
        }
    }
    //endregion
}
