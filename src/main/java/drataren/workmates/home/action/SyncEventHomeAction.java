/*
 * Fetches home events, either for the whole home page or for one channel. Only the unscoped case,
 * with a null channel id, touches HomeStore: it raises and clears the homeEvent loading flag and
 * calls refreshHomeEvent. A request scoped to a channel still runs, but applyChangeOnBackground
 * does nothing with its result.
 */
package drataren.workmates.home.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.model.HomeEventModel;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncEventHomeAction extends AsyncActionBase<HomeStore.State, List<HomeEventModel>> {

    /**
     * A null value selects the home page's own event list; any other value is passed into the URL.
     */
    private final String _channelId;

    public SyncEventHomeAction(String channelId) {
        _channelId = channelId;
    }

    @Override
    protected Observable<List<HomeEventModel>> backgroundExecutor() {
        Type type = new TypeToken<List<HomeEventModel>>() {}.getType();
        // The loading flag is raised only for the unscoped request, and the same null check guards
        // every place it is cleared.
        if (_channelId == null)
            new UpdateHomeLoadingAction(null, null, null, null, true).start();
        // The arguments 90 and _channelId go into the URL; map(e -> e) passes the list through
        // unchanged.
        return NetworkHelper.rx_2.get(type, WebApiUrl.getEventHomePageUrl(90, _channelId), new ArrayList())
                .map(e -> e);
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, List<HomeEventModel> postItems) {
        if (_channelId == null) {
            new UpdateHomeLoadingAction(null, null, null, null, false).start();
            state.refreshHomeEvent(postItems);
        }
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable e, int retryTimes) {
        // This mirrors the success path: the flag is cleared only when it was raised, which means
        // only for a null channel.
        if (_channelId == null) {
            new UpdateHomeLoadingAction(null, null, null, null, false).start();
        }
        return super.onError(e, retryTimes);
    }
}
