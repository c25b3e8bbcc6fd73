/*
 * Action that, when applied, passes the given group id to the SocialStore state's notifyNewItem;
 * it touches no people store.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.timeline.store.SocialStore;

public class RealTimeNewItemAction extends ActionBase<SocialStore.State>
{
    protected final String groupId;

    public RealTimeNewItemAction(String value)
    {
        groupId = value;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore()
    {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state)
    {
        state.notifyNewItem(this.groupId);
    }
}
