/*
 * Replaces the current user in the authentication store with a new person record, but only when
 * that record belongs to the signed-in user.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;

public class UpdateCurrentUserAction extends ActionBase<AuthenticationStore.State> {

    private People _currentUser;

    public UpdateCurrentUserAction(People person) {
        this._currentUser = person;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChange(AuthenticationStore.State state) {
        // Comparing with the stored user id stops a different person's record from replacing the
        // current user; a null person is ignored.
        if (_currentUser != null && StringHelper.equals(_currentUser.getId(), AuthenticationStore.getUserId())) {
            state.updateCurrentUser(_currentUser);
        }
    }
}
