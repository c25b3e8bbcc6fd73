/*
 * Stores a signup token by passing it to the signup state's updateSignupInfo when the action is
 * applied.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.SignupStore;

public class UpdateSignupTokenAction extends ActionBase<SignupStore.State> {
    /**
     * Held from construction and passed on as given; nothing here checks it for null or empty.
     */
    private String _token;

    public UpdateSignupTokenAction(String token) {
        this._token = token;
    }

    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }

    @Override
    protected void applyChange(SignupStore.State state) {
        state.updateSignupInfo(this._token);
    }
}
