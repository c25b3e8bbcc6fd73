/*
 * Async action that posts an empty request to the reject-privacy-policy URL and maps the HTTP
 * result to its success flag. A 401 response is noted as account termination. Unlike the accept
 * actions, it writes nothing to SettingStore state. applyChangeOnBackground only keeps the outcome
 * for callers to read through isReject and isAccountTerminated once the action has run.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class RejectPrivacyPolicyAction extends AsyncActionBase<SettingStore.State, Boolean>
{
    private boolean _isReject;
    private boolean _isAccountTerminated;

    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }


    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        String url = WebApiUrl.getRejectPrivacyPolicyUrl();
        return NetworkHelper.rx_2.post(url, null)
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
        // A null result reads as not rejected. The state argument is deliberately left unchanged.
        _isReject = result != null && result;
    }


    public boolean isReject()
    {
        return _isReject;
    }


    public boolean isAccountTerminated()
    {
        return _isAccountTerminated;
    }
}
