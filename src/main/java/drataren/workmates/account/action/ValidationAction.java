/*
 * Asks the WebAPI whether the current authenticated session is still valid, sending the default
 * headers plus any stored force-logout version. The outcome is emitted only as a Boolean stream.
 * applyChangeOnBackground ignores it, so the store state from getStore is left unchanged.
 */
package drataren.workmates.account.action;

import java.util.Map;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class ValidationAction extends AsyncActionBase<AuthenticationStore.State, Boolean> {
    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // With no authenticated user, the executor returns null instead of an observable, and no
        // request is built.
        if (!AuthenticationStore.isAuthenticated()) {
            return null;
        }
        Map<String, String> headers = NetworkHelper.getDefaultHeader();
        String forceLogoutVersion = AuthenticationHelper.getForceLogoutVersion();
        if (forceLogoutVersion != null) {
            headers.put("ForceLogoutVersion", forceLogoutVersion);
        }
        // Authentication is checked again before posting. A null or failed HttpResult maps to
        // false.
        return AuthenticationStore.isAuthenticated() ? NetworkHelper.rx_2.post(WebApiUrl.getValidationUrl(), null, headers)
                .map(httpResult -> httpResult != null && httpResult.isSuccess()) :
                null;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, Boolean aBoolean) {
        //do nothing
    }

}
