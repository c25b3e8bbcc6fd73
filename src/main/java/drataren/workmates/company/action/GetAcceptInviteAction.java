/*
 * Fetches the invitation that belongs to a sign-up token and records it in the shared settings
 * store. The base class drives the three hooks: backgroundExecutor issues the HTTP GET,
 * applyChangeOnBackground hands the decoded model to the store state, and getStore names the store
 * that is changed.
 */
package drataren.workmates.company.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.company.models.AcceptInviteModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class GetAcceptInviteAction extends AsyncActionBase<SettingStore.State, AcceptInviteModel> {

    private final String _token;

    public GetAcceptInviteAction(String token) {
        super();
        this._token = token;
    }

    @Override
    protected Observable<AcceptInviteModel> backgroundExecutor() {
        // The token goes into the URL built by WebApiUrl, and a GET carries no request body.
        return NetworkHelper.rx_2.get(AcceptInviteModel.class, WebApiUrl.getAcceptInviteUrl(_token), new AcceptInviteModel());
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, AcceptInviteModel acceptInviteModel) {
        state.updateAcceptInvite(acceptInviteModel);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }
}
