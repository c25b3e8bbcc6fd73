/*
 * Runs a paged thread search and hands its results to ThreadStore. backgroundExecutor reads the
 * current model for paging dates and returns early when there is nothing more to fetch or no
 * search is set. Otherwise it asks InboxApp for message matches, member matches or both, and emits
 * them as a pair in the order message, then member. applyChangeOnBackground passes that pair, the
 * search key, the refresh flag and the filter's search type to updateSearch.
 */
package drataren.workmates.inbox.action;

import android.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.model.SearchType;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

public class SearchThreadAction extends ReadyStateAsyncActionBase<ThreadStore.State, ThreadStore.Model, Pair<List<ThreadItem>, List<ThreadItem>>> {
    private final ThreadFilter _threadFilter;
    private final boolean _isRefresh;

    public SearchThreadAction(ThreadFilter threadFilter, boolean isRefresh) {
        _threadFilter = threadFilter;
        _isRefresh = isRefresh;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<Pair<List<ThreadItem>, List<ThreadItem>>> backgroundExecutor(ThreadStore.Model model) {
        // When loading a further page and the model reports no more search items, a pair of nulls
        // is emitted. It is not null itself, so updateSearch still runs, with null lists.
        if (!_isRefresh && !model.hasMoreSearchItems()) {
            return Observable.just(new Pair<>(null, null));
        }
        // With no search set in the filter, two empty lists are emitted without any server
        // request.
        if (!_threadFilter.hasSearch()) {
            return Observable.just(new Pair<>(new ArrayList<>(), new ArrayList<>()));
        }

        return Observable.create(subscriber -> {
			Date lastLoad = null;
			List<ThreadItem> resultMessage = new ArrayList<>();
			List<ThreadItem> resultMember = new ArrayList<>();

			// Favorited threads are only searched by message
			SearchType searchType = _threadFilter.favorited ? SearchType.Message : _threadFilter.searchType;
			// The anonymous TypeToken subclass keeps the generic List<ThreadItem> type, which
			// erasure would otherwise lose, so the response can be read as a typed list.
			Type listType = new TypeToken<List<ThreadItem>>() {
			}.getType();
			switch (searchType) {
				// All sends two requests, each with its own cursor: the last message date for the
				// message query and the last member date for the member query. A refresh passes
				// null for both. A favorited filter never reaches this case, because its type was
				// forced to Message above.
				case All:
					lastLoad = _isRefresh ? null : model.getLastMessageDate();
					resultMessage = InboxApp.get(InboxApp.getThreadUrl(_threadFilter, false, lastLoad, 20, SearchType.Message.getValue()), listType, new ArrayList<>());
					lastLoad = !_isRefresh ? model.getLastMemberDate() : null;
					// The same fixed 20 and the same false flag go into every URL here. Only the
					// cursor date and the search-type value differ between queries.
					resultMember = InboxApp.get(InboxApp.getThreadUrl(_threadFilter, false, lastLoad, 20, SearchType.Member.getValue()), listType, new ArrayList<>());
					break;
				case Member:
					lastLoad = !_isRefresh ? model.getLastMemberDate() : null;
					resultMember = InboxApp.get(InboxApp.getThreadUrl(_threadFilter, false, lastLoad, 20, SearchType.Member.getValue()), listType, new ArrayList<>());
					break;
				case Message:
					lastLoad = !_isRefresh ? model.getLastMessageDate() : null;
					resultMessage = InboxApp.get(InboxApp.getThreadUrl(_threadFilter, false, lastLoad, 20, SearchType.Message.getValue()), listType, new ArrayList<>());
					break;
			}
			// A side that was not queried stays an empty list. For example, a Member search emits
			// an empty message list and the member results.
			subscriber.onNext(new Pair<>(resultMessage, resultMember));
			subscriber.onCompleted();
		});
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State o, Pair<List<ThreadItem>, List<ThreadItem>> result) {
        if (result == null)
            return;

        // This passes the filter's own searchType, not the effective one. A favorited filter set
        // to All therefore reports All, even though only messages were searched.
        o.updateSearch(result.first, result.second, getSearchKey(), _isRefresh, _threadFilter.searchType);
    }

    public int getSearchKey() {
        // The key is the filter's hashCode, so any two filters with equal hashes share the same
        // key.
        return _threadFilter.hashCode();
    }
}
