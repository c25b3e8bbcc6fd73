/*
 * Creates an inbox thread through InboxApp and writes the id it returns into the given model. The
 * background stream emits that id, and an id that is null or 0 counts as failure. getModel returns
 * the same model instance, so a caller can read the id once the action has finished.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.model.ThreadModel;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

public class AddThreadAction extends AsyncActionBase<ThreadStore.State, Integer>
{
    /**
     * The caller's model; applyChangeOnBackground overwrites its id.
     */
    private final ThreadModel _model;

    public AddThreadAction(ThreadModel model)
    {
        _model = model;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore()
    {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<Integer> backgroundExecutor()
    {
        return Observable.create(emitter -> InboxApp.createThread(_model, id -> {
            // For example, a callback id of 42 emits 42 and completes, while null or 0 raises an
            // error.
            if (id == null || id == 0) {
                emitter.onError(new Throwable());
            } else {
                emitter.onNext(id);
                emitter.onCompleted();
            }
        }));
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Integer id)
    {
        // Only the model is changed; the store state is left untouched. A null id is stored as 0.
        _model.id = id != null ? id : 0;
    }

    public ThreadModel getModel()
    {
        return _model;
    }
}
