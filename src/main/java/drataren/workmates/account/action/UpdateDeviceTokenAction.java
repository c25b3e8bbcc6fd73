/*
 * Serializes the device model to JSON, sends it with PUT to the register-device address, and maps
 * the response to true only for a 2xx code. The Boolean is the action's result, but
 * applyChangeOnBackground ignores it, so the store's state stays as it was.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.model.DeviceModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * Updates this device's registration (its language) on the server. Nothing is written to the store.
 */
public class UpdateDeviceTokenAction extends AsyncActionBase<AuthenticationStore.State, Boolean> {
    private final DeviceModel deviceModel;

    public UpdateDeviceTokenAction(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, Boolean aBoolean) {
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rx.put(WebApiUrl.getRegisterDeviceUrl(), JsonHelper.serialize(deviceModel)).map(new Func1<HttpResult<String>, Boolean>() {
            @Override
            public Boolean call(HttpResult<String> httpResult) {
                // For example 200 or 204 gives true, while 401 or 500 gives false; an error raised
                // before any HttpResult exists skips this map and travels down the stream.
                return httpResult.isSuccess();
            }
        });
    }
}
