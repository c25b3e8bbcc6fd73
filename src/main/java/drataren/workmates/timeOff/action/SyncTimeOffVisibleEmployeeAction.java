/*
 * Fetches a list of strings from the visible-employee endpoint and writes it into the TimeOffStore
 * state through updateVisibleEmployee. getStore supplies the TimeOffStore instance from
 * StoreFactory as the target of that change.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncTimeOffVisibleEmployeeAction extends AsyncActionBase<TimeOffStore.State, List<String>> {
    @Override
    protected Observable<List<String>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the generic List<String> type, which erasure
        // would otherwise drop, so the JSON array can be parsed as strings.
        Type type = new TypeToken<List<String>>() {}.getType();
        return NetworkHelper.rx_2.get(type, WebApiUrl.getVisibleEmployeeUrl(),  null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<String> result) {
        state.updateVisibleEmployee(result);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }
}
