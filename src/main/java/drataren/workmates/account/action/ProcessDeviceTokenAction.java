/*
 * Registers or unregisters this device for push messages with the server, using the given API
 * token for auth. The constructor packs the device id, push token, app version and language into a
 * DeviceModel. The background step picks a register POST or an unregister DELETE by isRegister,
 * and each one emits true or fails. Only a successful registration writes the device id and push
 * token into the authentication store.
 */
package drataren.workmates.account.action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.model.AppVersionModel;
import drataren.workmates.account.model.DeviceModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;

public class ProcessDeviceTokenAction extends AsyncActionBase<AuthenticationStore.State, Boolean> implements Serializable {
    protected final String apiToken;
    /**
     * Built once in the constructor; the register POST sends it whole, while the unregister DELETE
     * uses only its identifier in the URL.
     */
    protected final DeviceModel deviceModel;
    protected final boolean isRegister;

    public ProcessDeviceTokenAction(String apiToken, String pushToken, String deviceId, String lang, boolean isRegister) {
        this.apiToken = apiToken;
        this.isRegister = isRegister;
        this.deviceModel = new DeviceModel(deviceId, pushToken, _getAppVersion(), "android");
        this.deviceModel.language = lang;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {

        // With an empty token no request is built and null is returned in place of an observable.
        if (StringHelper.isEmpty(apiToken)) {
            //nothing to do without api token
            return null;
        }

        return isRegister ? obsRegisterDevice() : obsUnRegisterDevice();
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, Boolean result) {
        // Unregistering, or a false result, leaves the stored device info untouched.
        if (isRegister && result) {
            state.updateDeviceInfo(deviceModel.deviceIdentifier, deviceModel.pushToken);
        }
    }

    protected Observable<Boolean> obsRegisterDevice() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> observer) {
                // The body is the serialized DeviceModel, sent with the header that carries the
                // API token.
                HttpResult<String> result = NetworkHelper.post(WebApiUrl.getRegisterDeviceUrl(),
                        JsonHelper.serialize(deviceModel), _getHttpHeader());

                // A null result or a non-success response fails with a message-less Throwable, so
                // nothing is emitted.
                if (result == null || !result.isSuccess()) {
                    observer.onError(new Throwable());
                } else {
                    observer.onNext(true);
                    observer.onCompleted();
                }
            }
        });
    }

    protected Observable<Boolean> obsUnRegisterDevice() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> observer) {
                HttpResult<String> result = NetworkHelper.delete(
                        WebApiUrl.getUnRegisterDeviceUrl(deviceModel.deviceIdentifier)
                        , _getHttpHeader());
                if (result == null || !result.isSuccess()) {
                    // Same failure rule as registration: a null or non-success response is an
                    // error and nothing is emitted.
                    observer.onError(new Throwable());
                } else {
                    observer.onNext(true);
                    observer.onCompleted();
                }
            }
        });
    }

    private AppVersionModel _getAppVersion() {
        // The version text is split on literal dots; Pattern.quote is needed because split takes a
        // regex, where a bare "." matches any character. A part that is missing becomes 0, so a
        // text like "2.5" would give major 2, minor 5, build 0.
        String[] arrays = "3.74.1".split(Pattern.quote("."));
        int major = arrays.length > 0 ? StringHelper.parseInteger(arrays[0], 0) : 0;
        int minor = arrays.length > 1 ? StringHelper.parseInteger(arrays[1], 0) : 0;
        int build = arrays.length > 2 ? StringHelper.parseInteger(arrays[2], 0) : 0;
        AppVersionModel version = new AppVersionModel(major, minor, build);

        return version;
    }

    /**
     * A fresh map is built per request; the API token travels in Mobile_AuthToken and the body is
     * declared as JSON.
     */
    private Map<String, String> _getHttpHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("Accept-Encoding", "");
        header.put("Content-Type", "application/json");
        header.put("Mobile_AuthToken", apiToken);
        return header;
    }
}
