/*
 * Action that calls forceLogout on the authentication state.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;

public class ForceLogoutAction extends ActionBase<AuthenticationStore.State> {
    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChange(AuthenticationStore.State state) {
        state.forceLogout();
    }
}
