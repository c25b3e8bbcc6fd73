/*
 * Sends a GET request to the up-to-date URL and maps the HTTP result to a success flag. The
 * authentication state is left unchanged when the result arrives.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class CheckForceUpdateAction extends AsyncActionBase<AuthenticationStore.State, Boolean> {
    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rx_2.get(WebApiUrl.getUpToDateUrl())
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        // Gives true for a success result and false otherwise; errors raised by
                        // the request itself pass through this map as they are.
                        return result.isSuccess();
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, Boolean isSuccess) {
    }
}
