/*
 * Store for analytic actions that keeps no state of its own. It persists the dispatcher's
 * serializable pending actions and, on load, hands them back to the dispatcher. The dispatcher is
 * also resumed when the network turns back on.
 */
package drataren.workmates.analytic.store;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.redux.stores.FileStoreBase;
import drataren.workmates.shared.store.NetworkStore;

import rx.functions.Action0;

public class AnalyticStore extends FileStoreBase<AnalyticStore.State> implements NetworkStore {

    @Override
    protected Object onSave() {
        return new Object[] {dispatcher.getSerializableActions()};
    }

    @Override
    protected void onInitState(Object data, Action0 callback) {
        state = new State();
        // Saved data is a one-element array holding the action list. Anything else is treated as
        // empty, and nothing is resumed.
        final Object[] objects = (data instanceof Object[]) ? (Object[]) data : new Object[0];

        if (objects.length > 0 && objects[0] instanceof List)
            dispatcher.resume((Collection) objects[0]);

        callback.call();
    }

    @Override
    protected boolean hasChanged(Date lastUpdated) {
        // No state is kept, so the store never reports a change.
        return false;
    }

    @Override
    public void onNetworkTurnOn() {
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {

    }

    public class State {
    }
}
