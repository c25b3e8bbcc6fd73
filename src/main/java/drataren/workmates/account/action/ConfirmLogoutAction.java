/*
 * Records a logout confirmation request in the authentication state, made of a type and arbitrary
 * data that are wrapped in a ConfirmLogoutModel when the action is applied.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;

public class ConfirmLogoutAction extends ActionBase<AuthenticationStore.State> {
    private AuthenticationStore.ConfirmLogoutType _forceLogoutType;
    private Object _data;

    public ConfirmLogoutAction(AuthenticationStore.ConfirmLogoutType forceLogoutType, Object data) {
        _forceLogoutType = forceLogoutType;
        _data = data;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChange(AuthenticationStore.State state) {
        state.confirmLogout(new AuthenticationStore.ConfirmLogoutModel(_forceLogoutType, _data));
    }
}
