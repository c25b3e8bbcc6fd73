/*
 * Sets the given email as the sign-in email on the shared IntroductionStore state;
 * State.setLoginEmail also emits it on the store's loginChanged stream, so subscribers see each
 * new value.
 */
package drataren.workmates.introduction.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.introduction.store.IntroductionStore;

public class OpenLoginDialogAction extends ActionBase<IntroductionStore.State> {
    private String _email;
    public OpenLoginDialogAction(String email) {
        _email = email;
    }

    @Override
    protected StoreBase<IntroductionStore.State> getStore() {
        return IntroductionStore.instance();
    }

    @Override
    protected void applyChange(IntroductionStore.State state) {
        state.setLoginEmail(_email);
    }
}
