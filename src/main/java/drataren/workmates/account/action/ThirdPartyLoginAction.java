/*
 * Supplies the API token for a LoginAction from a third-party sign-in. A token passed to the
 * constructor is used as is. Otherwise the provider's access token is posted, without
 * authentication, to the OAuth URL. A non-empty token in the reply is kept as the store's
 * temporary access token and handed to LoginAction's login steps. getData builds the request body
 * and is the hook that subclasses override.
 */
package drataren.workmates.account.action;

import drataren.android.network.HttpResult;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ThirdPartyLoginAction extends LoginAction {

    /**
     * Provider access token sent in the default request body.
     */
    protected final String _accessToken;
    /**
     * A ready API token; when it is non-empty, the OAuth exchange is skipped.
     */
    protected final String _apiAccessToken;

    public ThirdPartyLoginAction(Type type, String thirdPartyAccessToken) {
        this(type, thirdPartyAccessToken, null);
    }

    public ThirdPartyLoginAction(Type type, String thirdPartyAccessToken, String nAccessToken) {
        super(type);
        _accessToken = thirdPartyAccessToken;
        _apiAccessToken = nAccessToken;
    }

    static public class AccessTokenResult {
        public String token;
        public String email;
    }

    @Override
    protected final Observable<String> getApiToken() {
        if (!StringHelper.isEmpty(_apiAccessToken)) {
            return Observable.just(_apiAccessToken);
        }

        return NetworkHelper.rx.postWithoutToken(WebApiUrl.getOAuthenticationUrl(), this.getData())
                .flatMap(new Func1<HttpResult<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(final HttpResult<String> result) {

                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {

                                // A null response fails with an empty message.
                                if (result == null) {
                                    subscriber.onError(new ActionThrowable(""));
                                    return;
                                }

                                ApiTokenResult ret = JsonHelper.deSerialize(LoginAction.ApiTokenResult.class, result.data, new LoginAction.ApiTokenResult());
                                if (!StringHelper.isEmpty(ret.token)) {
                                    // The token is written to the store before it is emitted, so
                                    // it is already set when the login steps run.
                                    AuthenticationStore.instance.tempAccessToken = ret.token;
                                    subscriber.onNext(StringHelper.isEmpty(ret.token) ? "" : ret.token);
                                    subscriber.onCompleted();
                                } else {
                                    // A reply without a token fails with the server's error text,
                                    // which may itself be absent.
                                    subscriber.onError(new ActionThrowable(ret.error));
                                }
                            }
                        });
                    }
                });
    }

    protected String getData() {
        // Keys pair with values by position. The provider is the login type's name in lower case,
        // so GOOGLE gives "google", and Locale.ROOT keeps that mapping independent of the device
        // language.
        String data = JsonHelper.getJsonString("accessToken", "provider", "androidAppId",
                _accessToken, this.type.toString().toLowerCase(Locale.ROOT), ShareHelper.getApplicationId());
        return data;
    }
}
