/*
 * Posts the serialized sign-up model. When the response carries an issued create-account token, it
 * chains a SignUpNewUserAction with that token; otherwise it clears the sign-up token in the
 * store.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.model.CreateTokenModel;
import drataren.workmates.account.model.SignUpAccountModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class CreateSignUpAction extends AsyncActionBase<SignupStore.State, CreateTokenModel> {
    private final SignUpAccountModel _model;

    public CreateSignUpAction(SignUpAccountModel signUpModel) {
        _model = signUpModel;
    }

    @Override
    protected Observable<CreateTokenModel> backgroundExecutor() {
        String url = WebApiUrl.getCreateSignUpUrl();
        return NetworkHelper.rx_2.post(CreateTokenModel.class, url, JsonHelper.serialize(_model), new CreateTokenModel());
    }

    @Override
    protected void applyChangeOnBackground(SignupStore.State state, CreateTokenModel model) {
        // A null response model or a missing token both take the else branch, which sets the store
        // token to null instead of starting the next step.
        if (model != null && model.issuedCreateAccountToken != null) {
            new SignUpNewUserAction(model.issuedCreateAccountToken).start();
        } else {
            state.updateCreateSignUpToken(null);
        }
    }

    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }
}
