/*
 * Async action that sends the terms-and-conditions accept request via AccountHelper and maps the
 * HTTP result to its success flag. The flag is written to SettingStore state through
 * acceptTermCondition. Unlike the privacy variant, it always goes to the network. A 401 response
 * is remembered so callers can check isAccountTerminated after the action runs.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.setting.store.SettingStore;

import rx.Observable;
import rx.functions.Func1;

public class AcceptTermConditionAction extends AsyncActionBase<SettingStore.State, Boolean>
{
    protected boolean _isAccepted;
    private boolean _isAccountTerminated;

    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }


    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        return AccountHelper.createObsForAcceptTermConditionResult()
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        _isAccountTerminated = result.responseCode == 401;
                        return result.isSuccess();
                    }
                });
    }


    @Override
    protected void applyChangeOnBackground(SettingStore.State state, Boolean result)
    {
        // A null result is treated as a refusal, so false is written to state.
        _isAccepted = result != null && result;
        state.acceptTermCondition(_isAccepted);
    }


    public boolean isAccepted()
    {
        return _isAccepted;
    }


    public boolean isAccountTerminated()
    {
        return _isAccountTerminated;
    }
}
