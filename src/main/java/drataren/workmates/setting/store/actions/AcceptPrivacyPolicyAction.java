/*
 * Async action that settles whether the privacy policy is accepted and records the outcome in
 * SettingStore state. A true constructor argument skips the network and yields true. Otherwise the
 * accept request from AccountHelper is mapped to its success flag, and a 401 response is noted as
 * account termination. applyChangeOnBackground then stores the outcome, and callers read
 * isAccepted and isAccountTerminated afterwards.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.setting.store.SettingStore;

import rx.Observable;
import rx.functions.Func1;

public class AcceptPrivacyPolicyAction extends AsyncActionBase<SettingStore.State, Boolean>
{
    private boolean _isAccountTerminated;
    protected boolean _isAccepted;

    public AcceptPrivacyPolicyAction(boolean isAccepted)
    {
        _isAccepted = isAccepted;
    }


    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }


    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        // Already accepted: true is emitted directly, so no request is sent and
        // _isAccountTerminated stays false.
        if(_isAccepted)
            return Observable.just(_isAccepted);
        else
            return AccountHelper.createObsForAcceptPrivacyPolicyResult()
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
        // A null result counts as not accepted, so false is written to state.
        _isAccepted = result != null && result;
        state.acceptPrivacy(_isAccepted);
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
