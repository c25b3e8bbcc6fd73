/*
 * Signs up with a third-party account. The email, token and signup type given to the constructor
 * are passed to AccountHelper.createObsSignupWithThirdParty. The SignupDataModel it emits is then
 * handed to the signup store's updateModel.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.store.SignupStore;

import rx.Observable;

public class ThirdPartySignupAction extends AsyncActionBase<SignupStore.State, SignupDataModel> {

    /**
     * These three fields are set once in the constructor and read only by backgroundExecutor.
     */
    private AccountHelper.SignUpType _signupType;
    private String _email;
    private String _token;

    public ThirdPartySignupAction(String email, String token, AccountHelper.SignUpType type){
        this._email = email;
        this._token = token;
        this._signupType = type;
    }

    @Override
    protected void applyChangeOnBackground(SignupStore.State state, SignupDataModel signupDataModel) {
        state.updateModel(signupDataModel);
    }

    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }

    @Override
    protected void applyChange(SignupStore.State state) {
        super.applyChange(state);
    }

    @Override
    protected Observable<SignupDataModel> backgroundExecutor() {
        return AccountHelper.createObsSignupWithThirdParty(this._email, this._token, this._signupType);
    }
}
