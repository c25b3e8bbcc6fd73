/*
 * Sends a user id and reset token to the WebAPI's validate-update-password endpoint and records
 * the outcome in the signup store. backgroundExecutor builds the request stream and maps each
 * response to an ErrorModel. applyChangeOnBackground then hands that ErrorModel to the SignupStore
 * state returned by getStore.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class ValidateResetPasswordAction extends AsyncActionBase<SignupStore.State, ErrorModel> {
    protected final String userId;
    protected final String token;

    public ValidateResetPasswordAction(String id, String t){
        userId = id;
        token = t;
    }

    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }

    @Override
    protected Observable<ErrorModel> backgroundExecutor() {

        String data = JsonHelper.getJsonString("userId", "token", "androidAppId", userId, token, "drataren.workmates");
        // The request body is posted to the validation url, and each HttpResult is turned into an
        // ErrorModel.
        return NetworkHelper.rx_2.post(WebApiUrl.getValidateUpdatePasswordUrl(), data).map(new Func1<HttpResult<String>, ErrorModel>() {
            @Override
            public ErrorModel call(HttpResult<String> result) {
                // Only a failed response carries an error body
                return result.isSuccess() ? null : JsonHelper.deSerialize(ErrorModel.class, result.data, null);
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SignupStore.State state, ErrorModel changes) {
        // A successful response maps to null, so the state receives null on success and the parsed
        // error body on failure.
        state.validateUpdatePassword(changes);
    }
}
