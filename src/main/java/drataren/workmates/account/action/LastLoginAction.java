/*
 * Reports the user's last activity to the server. Creating the action logs a "Last active"
 * analytic event. Its background work posts with no body to the last-login URL and turns the
 * response into a success flag. The flag is never written into the authentication store, because
 * the change hook is empty.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class LastLoginAction extends AsyncActionBase<AuthenticationStore.State, Boolean> {
    public LastLoginAction() {
        // The analytic event starts as soon as the action object is built, before the action
        // itself runs.
        new AnalyticAction(AnalyticType.General, "Last active").start();
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, Boolean aBoolean) {
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rx.post(WebApiUrl.getLastLoginUrl(), null).map(new Func1<HttpResult<String>, Boolean>() {
            @Override
            public Boolean call(HttpResult<String> httpResult) {
                return httpResult.isSuccess();
            }
        });
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCount) {
        // Any non-null error maps to PAUSE and only a null error maps to COMPLETE; the retry count
        // plays no part in the choice.
        return error != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
