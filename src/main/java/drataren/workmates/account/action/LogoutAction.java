/*
 * Logs the user out synchronously: applying it to the authentication store calls the state's
 * logout, with no network work of its own.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;

public class LogoutAction extends ActionBase<AuthenticationStore.State> {
    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChange(AuthenticationStore.State state) {
        state.logout();
    }
}
