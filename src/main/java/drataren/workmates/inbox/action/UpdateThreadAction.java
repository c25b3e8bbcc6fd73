package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.store.ThreadStore;

/**
 * Local-only: puts a thread pushed by the inbox socket into ThreadStore. With a favorite message
 * id only the favorites list changes.
 */
public class UpdateThreadAction extends ActionBase<ThreadStore.State> {
    private final ThreadItem _item;
    private final String _favoriteMessageId;

    public UpdateThreadAction(ThreadItem item) {
        this(item, null);
    }

    public UpdateThreadAction(ThreadItem item, String favoriteMessageId) {
        _item = item;
        _favoriteMessageId = favoriteMessageId;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.addItem(_item, _favoriteMessageId);
    }
}
