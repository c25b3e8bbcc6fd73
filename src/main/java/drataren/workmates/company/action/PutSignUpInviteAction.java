/*
 * Submits the sign-up form for an invitation and stores the server's setup-token reply in the
 * settings store. The model is serialized to JSON and sent with an HTTP PUT to a URL built from
 * the invitation token. The decoded SetupTokenModel is then applied to the store state, where the
 * privacy-policy screen waits for it.
 */
package drataren.workmates.company.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.company.models.SetupTokenModel;
import drataren.workmates.company.models.SignUpModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class PutSignUpInviteAction extends AsyncActionBase<SettingStore.State, SetupTokenModel> {

    private final String _token;
    private final SignUpModel _model;

    /**
     * Arguments arrive model first and token second, the reverse of the field order.
     */
    public PutSignUpInviteAction(SignUpModel acceptInviteModel, String token) {
        super();
        this._token = token;
        this._model = acceptInviteModel;
    }

    @Override
    protected Observable<SetupTokenModel> backgroundExecutor() {
        return NetworkHelper.rx_2.put(SetupTokenModel.class, WebApiUrl.getSetupTokenUrl(_token), JsonHelper.serialize(_model), new SetupTokenModel());
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, SetupTokenModel model) {
        state.updateSignUpInvite(model);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }
}
