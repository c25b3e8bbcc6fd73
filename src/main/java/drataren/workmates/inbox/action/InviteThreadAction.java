/*
 * Adds people to an inbox thread. applyChange first writes the new members into ThreadStore state.
 * The background step then sends an invite message through that thread's MessageContext from
 * MessageStore. Nothing more is applied after the send.
 */
package drataren.workmates.inbox.action;

import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.business.MessageHelper;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

public class InviteThreadAction extends AsyncActionBase<ThreadStore.State, Void>
{
    private final int _threadId;
    private final List<String> _peopleIds;
    private final String _userId;

    public InviteThreadAction(int threadId, String userId, List<String> peopleIds)
    {
        _userId = userId;
        _threadId = threadId;
        _peopleIds = peopleIds;
    }
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state)
    {
        // Members are updated in state before the invite message is sent.
        state.updateThreadMembers(_threadId, _peopleIds);
    }

    @Override
    protected Observable<Void> backgroundExecutor()
    {
        return Observable.create(emitter -> {
            MessageStore msgStore = StoreFactory.get(MessageStore.class);
            MessageContext messageContext = msgStore.getMessageContext(_threadId);
            // Without a context for this thread id, the stream fails and no invite message is
            // sent.
            if (messageContext == null) {
                emitter.onError(new Throwable());
                return;
            }

            // The stream completes as soon as sendMessage returns; this action does not look at
            // message delivery.
            messageContext.sendMessage(MessageHelper.getInviteMessage(_userId, _peopleIds));
            emitter.onNext(null);
            emitter.onCompleted();
        });
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Void item)
    {

    }
}
