/*
 * Hands an email to IntroductionStore state, where setVerifyEmail only emits it on
 * verifyEmailChanged without keeping it; IntroductionActivity reacts by showing the verify-email
 * dialog for that address.
 */
package drataren.workmates.introduction.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.introduction.store.IntroductionStore;

public class OpenVerifyEmailAction extends ActionBase<IntroductionStore.State> {
    private String _email;
    public OpenVerifyEmailAction(String email) {
        _email = email;
    }

    @Override
    protected StoreBase<IntroductionStore.State> getStore() {
        return IntroductionStore.instance();
    }

    @Override
    protected void applyChange(IntroductionStore.State state) {
        state.setVerifyEmail(_email);
    }
}
