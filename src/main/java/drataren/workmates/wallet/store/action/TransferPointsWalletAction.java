/*
 * Sends points to a coworker. The recipient id, point count and message go into a JSON body posted
 * to the reward-coworker endpoint. The HTTP response code, not any parsed body, becomes the result
 * stored through updateTransferResponse in the wallet store state.
 */
package drataren.workmates.wallet.store.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.store.WalletStore;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class TransferPointsWalletAction extends AsyncActionBase<WalletStore.State, Integer> {
    private String _employeeID;
    private int _selectedPoints;
    private String _message;

    public TransferPointsWalletAction(String employeeId, int selectedPoints, String message) {

        _employeeID = employeeId;
        _selectedPoints = selectedPoints;
        _message = message;
    }

    @Override
    protected StoreBase<WalletStore.State> getStore() {
        return StoreFactory.get(WalletStore.class);
    }

    @Override
    protected Observable<Integer> backgroundExecutor() {
        // Built with org.json, so the message text is escaped as a proper JSON string value.
        JSONObject json = new JSONObject();
        try {
            json.put("employeeID", _employeeID);
            json.put("points", _selectedPoints);
            json.put("message", _message);
        } catch (JSONException e) {
        }

        return NetworkHelper.rx_2.post(WebApiUrl.getRewardCoworker(), json.toString())
                .map(new Func1<HttpResult<String>, Integer>() {
                    @Override
                    public Integer call(HttpResult<String> result) {
                        // The status code is passed through for every HttpResult the post emits,
                        // successful or not. The store therefore receives codes such as 200 or 400
                        // rather than an error signal.
                        return result.responseCode;
                    }
                });

    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, Integer transferresult) {
        // Only a non-null code is recorded; otherwise the previous transfer response is left as it
        // was.
        if (transferresult != null) {
            state.updateTransferResponse(transferresult);
        }
    }
}
