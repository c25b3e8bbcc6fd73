/*
 * Fetches the privacy policy into SettingStore state, optionally also as the temporary copy. The
 * constructors chain down to the two-flag one, with both flags defaulting to false. isSignUp
 * selects the URL variant. updateTmp makes applyChangeOnBackground also write the temporary
 * policy, the copy that AcceptPolicyAction clears.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncPrivacyPolicyAction extends AsyncActionBase<SettingStore.State, PolicyModel>
{
    protected final boolean updateTmp;
    protected final boolean isSignUp;

    public SyncPrivacyPolicyAction()
    {
        this(false);
    }

    public SyncPrivacyPolicyAction(boolean updateTmp)
    {
        this(updateTmp, false);
    }

    public SyncPrivacyPolicyAction(boolean updateTmp, boolean isSignUp)
    {
        this.updateTmp = updateTmp;
        this.isSignUp = isSignUp;
    }


    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }


    @Override
    protected Observable<PolicyModel> backgroundExecutor()
    {
        // When SettingStore has no instance, no request is built and null is returned.
        if(SettingStore.instance == null)
            return null;

        String url = WebApiUrl.getPrivacyPolicyUrl(isSignUp);
        // The request carries NetworkHelper's simple header set, unlike the other GETs in these
        // actions.
        return NetworkHelper.rx_2.get(PolicyModel.class, url, null, NetworkHelper.getSimpleHeader());
    }


    @Override
    protected void applyChangeOnBackground(SettingStore.State state, PolicyModel result)
    {
        state.updatePrivacyPolicy(result);
        if(updateTmp)
            state.updateTmpPrivacyPolicy(result);
    }
}
