/*
 * Asks the signup store state to refresh its signup data; the action takes no input and does no
 * network work.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.SignupStore;

public class UpdateSignupInfoAction extends ActionBase<SignupStore.State> {
    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }

    @Override
    protected void applyChange(SignupStore.State state) {
        state.refeshSignupData();
    }
}
