/*
 * Refreshes the user's restriction list. When the setting store reports the workmates feature as
 * enabled, it fetches a list of RestrictModel from the restriction URL, and that list is written
 * into the authentication store.
 */
package drataren.workmates.account.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.RestrictModel;

import rx.Observable;

public class SyncRestrictionAction extends AsyncActionBase<AuthenticationStore.State, List<RestrictModel>> {
    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, List<RestrictModel> restrictModels) {
        state.updateRestriction(restrictModels);
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected Observable<List<RestrictModel>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the generic List<RestrictModel> type, which
        // erasure would drop, so the JSON parses into typed elements.
        Type type = new TypeToken<List<RestrictModel>>() {
        }.getType();

        if (SettingStore.instance.isWorkmatesEnabled()) {
            return NetworkHelper.rx.get(type, WebApiUrl.getRestrictionUrl(), null);
        }

        // With the feature off, null is returned and no request is made.
        return null;
    }
}
