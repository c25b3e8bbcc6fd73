/*
 * Fetches the terms-and-conditions policy from the web API and stores it in the setting store.
 * backgroundExecutor chooses the endpoint: the signup-token URL when a signup token is present,
 * otherwise the signed-in URL when an access token exists. applyChangeOnBackground receives the
 * downloaded PolicyModel and writes it into the state, and also into the temporary copy when
 * updateTmp was requested.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class SyncTermConditionAction extends AsyncActionBase<SettingStore.State, PolicyModel>
{
	/**
	 * When true, the fetched policy is also written to the temporary term-condition slot as well
	 * as the main one.
	 */
	protected final boolean updateTmp;
	protected final String signupToken;

    public SyncTermConditionAction(String signupToken)
    {
        // Callers that omit the flag update only the main term-condition value.
        this(signupToken, false);
    }

    public SyncTermConditionAction(String signupToken, boolean updateTmp)
    {
        this.signupToken = signupToken;
        this.updateTmp = updateTmp;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    @Override
    protected Observable<PolicyModel> backgroundExecutor() 
    {
    	// Stays null when there is neither a signup token nor an access token, so no request is
    	// built.
    	Observable<PolicyModel> result = null;
    	
    	//check for has sign up token
    	if(!StringHelper.isEmpty(signupToken))
    		result = NetworkHelper.rx_2.get(PolicyModel.class, WebApiUrl.getSignupTermConditionUrl(signupToken), null);
    	else
    	//check for has access token
    	if(AuthenticationStore.hasAccessToken())
    		result = NetworkHelper.rx_2.get(PolicyModel.class, WebApiUrl.getTermConditionUrl(), null);
    	
    	return result;
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, PolicyModel policyModel) 
    {
    	// The main term-condition value is updated on every successful fetch, whatever the flag.
    	state.updateTermCondition(policyModel);
    	
    	//also update temp policy model
		if(updateTmp)
			state.updateTmpTermCondition(policyModel);
    }
}
