/*
 * Moves a given group into the user's groups in GroupStore through State.joinGroup, which also
 * drops it from the discover list. An analytics event for joining a channel is started as soon as
 * the action is built.
 */
package drataren.workmates.group.store;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.model.Group;
import drataren.workmates.shared.localize.LocalizeUtil;

public class JoinGroupAction extends ActionBase<GroupStore.State> {
    private final Group _group;

    public JoinGroupAction(Group group) {
        _group = group;
        // The analytics event fires in the constructor, before the action is applied to the store.
        new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.joinChannel()).start();
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected void applyChange(GroupStore.State state) {
        state.joinGroup(_group);
    }
}
