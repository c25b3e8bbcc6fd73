/*
 * Wraps an email and a forgot flag into a ChangePasswordModel and sets it on IntroductionStore
 * state, which emits it on passwordChanged; IntroductionActivity listens there and shows a
 * SentInstructionDialog for it.
 */
package drataren.workmates.introduction.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.introduction.model.ChangePasswordModel;
import drataren.workmates.introduction.store.IntroductionStore;

public class OpenSentIntroductionAction extends ActionBase<IntroductionStore.State> {
    private String _email;
    /**
     * Passed through unchanged as the model's isFogotPassword flag.
     */
    private boolean _isForgot;

    public OpenSentIntroductionAction(String email, boolean isForgot) {
        _email = email;
        _isForgot = isForgot;
    }

    @Override
    protected StoreBase<IntroductionStore.State> getStore() {
        return IntroductionStore.instance();
    }

    @Override
    protected void applyChange(IntroductionStore.State state) {
        state.setChangePasswordModel(new ChangePasswordModel(_email, _isForgot));
    }
}
