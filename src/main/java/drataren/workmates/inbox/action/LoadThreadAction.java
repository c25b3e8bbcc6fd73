/*
 * Loads one thread from the server and merges it into ThreadStore. backgroundExecutor emits a
 * single ThreadItem that InboxApp.get fetches from the thread URL. applyChangeOnBackground takes
 * that item of the same result type, refreshes message info from its last message, and then adds
 * it as a new entry or updates an existing one, as the constructor flag chooses.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

public class LoadThreadAction extends AsyncActionBase<ThreadStore.State, ThreadItem> {
	private final int _threadId;
	/**
	 * True adds the fetched thread to the store as a new item; false updates the matching existing
	 * item in place.
	 */
	private final boolean _isAdd;

	public LoadThreadAction(int threadId, boolean isAdd) {
		_threadId = threadId;
		_isAdd = isAdd;
	}

	@Override
	protected StoreBase<ThreadStore.State> getStore() {
		return StoreFactory.get(ThreadStore.class);
	}

	@Override
	protected Observable<ThreadItem> backgroundExecutor() {
		return Observable.create(subscriber -> {
			// The int id becomes a string to build the URL. The stream emits exactly one value and
			// then completes, so one fetch leads to one store change.
			subscriber.onNext(InboxApp.get(InboxApp.getThreadUrl(String.valueOf(_threadId)), ThreadItem.class, null));
			subscriber.onCompleted();
		});
	}

	@Override
	protected void applyChangeOnBackground(ThreadStore.State state, ThreadItem item) {
		// A null item passes null rather than reading lastMessage, so updateMessageInfo is called
		// even when nothing was fetched.
		InboxHelper.updateMessageInfo(item != null ? item.lastMessage : null);
		if (_isAdd)
			state.addItem(item, null);
		else
			state.updateItem(item);
	}

	public int getThreadId() {
		return _threadId;
	}
}
