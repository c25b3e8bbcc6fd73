/*
 * Synchronous action that marks the policy as accepted in SettingStore state and clears the
 * temporary privacy policy, the temporary terms, or both, depending on the flags given at
 * construction.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;

public class AcceptPolicyAction extends ActionBase<SettingStore.State>
{
    private boolean _isPrivacy, _isTermCondition;

    public AcceptPolicyAction(boolean isPrivacy, boolean isTermCondition)
    {
        _isPrivacy = isPrivacy;
        _isTermCondition = isTermCondition;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }


    @Override
    protected void applyChange(SettingStore.State state)
    {
        state.updatePolicy(true);
        // Each flag clears its own temporary copy. With both flags false, only the accepted flag
        // changes.
        if(_isPrivacy)
            state.updateTmpPrivacyPolicy(null);
        if(_isTermCondition)
            state.updateTmpTermCondition(null);
    }
}
