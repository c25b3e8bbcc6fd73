/*
 * Starts a new-user signup from a token. It posts the token as JSON to the signup URL and parses
 * the reply into a SignUpUserModel. The returned logged-on token is then stored in the signup
 * store.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.model.SignUpUserModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SignUpNewUserAction extends AsyncActionBase<SignupStore.State, SignUpUserModel> {

    private final String _token;

    public SignUpNewUserAction(String token) {
        _token = token;
    }

    @Override
    protected void applyChangeOnBackground(SignupStore.State state, SignUpUserModel signUpUserModel) {
        // A null model still updates the store, with a null token, rather than being skipped.
        state.updateCreateSignUpToken(signUpUserModel != null ? signUpUserModel.loggedOnToken : null);
    }

    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }

    @Override
    protected Observable<SignUpUserModel> backgroundExecutor() {
        // The request body carries the given token under the key "token".
        String data = JsonHelper.getJsonString("token", _token);
        return NetworkHelper.rx.post(SignUpUserModel.class, WebApiUrl.getNewUserSignUpUrl(), data, new SignUpUserModel());
    }
}
