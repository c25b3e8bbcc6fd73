package drataren.workmates.inbox.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

/**
 * Loads a page of threads for the inbox list. A filter with flags (unread, archived, favorited)
 * fills the filter list, otherwise the main list. isLatest loads the newest page, otherwise the
 * page after the last loaded date; isReset replaces the list instead of merging into it.
 */
public class SyncThreadAction extends ReadyStateAsyncActionBase<ThreadStore.State, ThreadStore.Model, List<ThreadItem>> {
    private static final int PAGE_SIZE = 20;
    private final ThreadFilter _threadFilter;
    private final boolean _isLatest;
    private final boolean _isReset;
    private final boolean _isSearching;
    private final int _filterKey;

    public SyncThreadAction(ThreadFilter threadFilter, boolean isLatest, boolean isReset) {
        _threadFilter = threadFilter;
        _isLatest = isLatest;
        _isReset = isReset;
        _isSearching = threadFilter.hasFilter();
        _filterKey = threadFilter.hashCode();
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<List<ThreadItem>> backgroundExecutor(ThreadStore.Model model) {
        Date lastDate = _isLatest || _isReset ? null : model.getLastDate(_isSearching);

        return Observable.create(subscriber -> {
            Type listType = new TypeToken<List<ThreadItem>>() {
            }.getType();
            List<ThreadItem> items = InboxApp.get(InboxApp.getThreadUrl(_threadFilter, false, lastDate, PAGE_SIZE, 0), listType, null);
            subscriber.onNext(items);
            subscriber.onCompleted();
        });
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, List<ThreadItem> items) {
        // A failed request gives null, which leaves the lists as they are.
        if (items == null)
            return;

        if (_isReset)
            state.refreshItems(items, _filterKey, _isSearching);
        else
            state.addItems(items, _filterKey, _isSearching);

        // A full page means more threads may follow.
        state.updateHasMoreItem(items.size() == PAGE_SIZE);
    }

    public int getFilterKey() {
        return _filterKey;
    }
}
