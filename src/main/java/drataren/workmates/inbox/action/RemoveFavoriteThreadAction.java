/*
 * Removes one favorite entry from ThreadStore synchronously, found by thread id together with the
 * favorite message's id, with no server call in this class.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.store.ThreadStore;

public class RemoveFavoriteThreadAction extends ActionBase<ThreadStore.State> {
    private final int _threadId;
    private final String _favoriteMessageId;

    public RemoveFavoriteThreadAction(int threadId, String favoriteMessageId) {
        _threadId = threadId;
        _favoriteMessageId = favoriteMessageId;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.removeFavoriteThread(_threadId, _favoriteMessageId);
    }
}
