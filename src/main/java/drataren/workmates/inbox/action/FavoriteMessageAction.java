/*
 * Marks or unmarks a message as favourite. applyChange first updates MessageStore state. The
 * background step then sends the same flag to InboxApp. No further state change follows a success,
 * and any error is answered with PAUSE.
 */
package drataren.workmates.inbox.action;

import java.io.Serializable;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;

import rx.Observable;

public class FavoriteMessageAction extends AsyncActionBase<MessageStore.State, Boolean> implements Serializable
{
    private final int _threadId;
    private final boolean _isFavorite;
    private final MessageItem _message;

    public FavoriteMessageAction(int threadId, MessageItem message, boolean isFavorite)
    {
        _message = message;
        _threadId = threadId;
        _isFavorite = isFavorite;
    }

    @Override
    protected StoreBase<MessageStore.State> getStore()
    {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state)
    {
        // The favourite flag changes in state before the server answers.
        state.favoriteMessage(_threadId, _message, _isFavorite );
    }

    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        if (_message == null) {
            // No stream is built without a message, because its id is needed for the request
            // below.
            return null;
        }
        return Observable.create(emitter -> InboxApp.favoriteMessage(
                _threadId,
                _message.id,
                _isFavorite,
                success -> {
                    // A null or false result counts as failure. On success a null value is
                    // emitted, because the result itself is not used.
                    if (success != null && success) {
                        emitter.onNext(null);
                        emitter.onCompleted();
                    } else {
                        emitter.onError(new Throwable());
                    }
                }));
    }

    @Override
    protected ErrorDecision onError(Throwable error, int numberOfAttempts)
    {
        // Any non-null error gives PAUSE, regardless of numberOfAttempts.
        return error != null ? ErrorDecision.PAUSE: ErrorDecision.COMPLETE;
    }

    /**
     * Nothing is applied after success; the state was already changed in applyChange.
     */
    @Override
    protected void applyChangeOnBackground(MessageStore.State state, Boolean result)
    {

    }
}
