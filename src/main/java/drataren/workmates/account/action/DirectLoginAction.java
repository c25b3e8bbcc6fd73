/*
 * Logs in with an existing API token by fetching the profile and the settings, then combining them
 * into a LoginModel of type EMAIL that is applied to the authentication state.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.model.LoginModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.models.SettingsModel;

import rx.Observable;

public class DirectLoginAction extends AsyncActionBase<AuthenticationStore.State, LoginModel> {
    private String _apiToken;

    public DirectLoginAction(String token) {
        _apiToken = token;
    }

    @Override
    protected Observable<LoginModel> backgroundExecutor() {
        // combineLatest emits once both requests have produced a value, and an error from either
        // one fails the whole stream.
        return Observable.combineLatest(AccountHelper.createObsForGetProfile(_apiToken), AccountHelper.createObsGetSetting(_apiToken), (people, setting) -> {
            SettingsModel settingsModel = AccountHelper.toSettings(setting);
            return new LoginModel(new AuthenticationModel(LoginAction.Type.EMAIL, people, _apiToken, false), settingsModel, null);
        });
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, LoginModel model) {
        state.login(model);
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }
}
