/*
 * Fetches the list of apps from the recruit application URL and stores it in RecruitStore state.
 * The background step reads the store's current apps once and issues the network request only when
 * forced or when the cached list is empty. The fetched list is then passed to
 * applyChangeOnBackground, which hands it to state.updateApps.
 */
package drataren.workmates.recruit.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncAppAction extends AsyncActionBase<RecruitStore.State, List<AppModel>>
{
    private final boolean _forceLoad;

    public SyncAppAction()
    {
        // The no-argument form always forces a network load, whatever apps are already cached.
        this(true);
    }

    public SyncAppAction(boolean forceLoad)
    {
        _forceLoad = forceLoad;
    }

    @Override
    protected Observable<List<AppModel>> backgroundExecutor()
    {
        RecruitStore store = StoreFactory.get(RecruitStore.class);
        if (store == null)
        {
            return null;
        }

        // first() takes only the current apps emission, so the cache check runs once against the
        // present state rather than on every later update.
        return store.obsApps.first().flatMap((apps) -> {
            if (_forceLoad || CollectionHelper.isEmpty(apps))
            {
                // The anonymous TypeToken subclass keeps the generic List<AppModel> type, which
                // erasure would otherwise drop before deserialization.
                Type type = new TypeToken<List<AppModel>>() {}.getType();
                return NetworkHelper.rx_2.get(type, WebApiUrl.getRecruitApplicationUrl(), null);
            }

            return null;
        });
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, List<AppModel> apps)
    {
        state.updateApps(apps);
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore()
    {
        return StoreFactory.get(RecruitStore.class);
    }
}
