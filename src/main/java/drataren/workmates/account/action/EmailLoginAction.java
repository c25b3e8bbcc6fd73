/*
 * Supplies the API token for the base login action: an explicit API token first, then a given
 * access token, and otherwise a credential post to the login endpoint. The username decides the
 * login type: an address that passes the email check fills the email field and gives EMAIL, and
 * anything else fills accountPhone and gives PHONE. The login response is parsed into an
 * ApiTokenResult. Success emits the token and clears the store's temporary resend token, and
 * failure emits an ActionThrowable that carries the two-step verification details. The store's
 * tempAccessToken is overwritten from every response.
 */
package drataren.workmates.account.action;

import java.util.Objects;

import drataren.android.framework.helper.LogHelper;
import drataren.android.network.HttpResult;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class EmailLoginAction extends LoginAction {
    private String _apiToken;
    private String _username;
    private String _accountPhone;
    private String _password;
    private String _accessToken;
    private String _verifyCode;
    private String _verificationType;

    /**
     * An action built from an API token is always of type EMAIL.
     */
    public EmailLoginAction(String apiToken) {
        this(Type.EMAIL);
        this._apiToken = apiToken;
    }

    private EmailLoginAction(Type type) {
        super(type);
    }

    public EmailLoginAction(String username, String password, String accessToken, String verifyCode, String verificationType) {
        // The same check picks both the type and the field, so they always agree, and the unused
        // field stays null.
        this(StringHelper.isValidEmail(username) ? Type.EMAIL : Type.PHONE);
        if (StringHelper.isValidEmail(username)) {
            _username = username;
        } else {
            _accountPhone = username;
        }
        _password = password;
        _verifyCode = verifyCode;
        _accessToken = accessToken;
        _verificationType = verificationType;
    }

    /**
     * This constructor leaves the verification code null, so _getData builds the shorter body.
     */
    public EmailLoginAction(String username, String password, String accessToken) {
        this(StringHelper.isValidEmail(username) ? Type.EMAIL : Type.PHONE);
        if (StringHelper.isValidEmail(username)) {
            _username = username;
        } else {
            _accountPhone = username;
        }
        _password = password;
        _accessToken = accessToken;
    }

    @Override
    protected Observable<String> getApiToken() {
        // Order of precedence: the API token, then the access token, and only then a network
        // login.
        if (!StringHelper.isEmpty(this._apiToken)) {
            return Observable.just(this._apiToken);
        }

        return !StringHelper.isEmpty(_accessToken) ? Observable.just(_accessToken) : _login();
    }

    private String _getData() {
        // A null verification code selects the four-field body; otherwise the verification code
        // and the two-step type are added, giving six fields.
        if (_verifyCode == null) {
            String[] keys = new String[]{
                    "email",
                    "accountPhone",
                    "password",
                    "androidAppId"
            };
            String[] values = new String[]{
                    _username,
                    _accountPhone,
                    _password,
                    ShareHelper.getApplicationId()
            };
            return JsonHelper.getJsonString(keys, values);
        }

        String[] keys = new String[]{
                "email",
                "accountPhone",
                "password",
                "verificationCode",
                "twoStepVerificationType",
                "androidAppId"
        };
        String[] values = new String[]{
                _username,
                _accountPhone,
                _password,
                _verifyCode,
                _verificationType,
                ShareHelper.getApplicationId()
        };
        return JsonHelper.getJsonString(keys, values);
    }

    private Observable<String> _login() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The request is sent without a token because none exists yet at this point.
                Observable observable = NetworkHelper.rx_2.postWithoutToken(WebApiUrl.getLoginUrl(), _getData()).map(new Func1<HttpResult<String>, String>() {
                    @Override
                    public String call(HttpResult<String> result) {
                        Class<ApiTokenResult> clazz = ApiTokenResult.class;
                        // With null as the default, tokenResult is null when the body cannot be
                        // parsed.
                        ApiTokenResult tokenResult = JsonHelper.deSerialize(clazz,
                                result.data, null);

                        if (result.isSuccess() && tokenResult != null) {
                            // On HTTP success, any error text is dropped, so the presence of the
                            // token alone decides the outcome.
                            tokenResult.error = null;
                        }
                        // Set from every parsed response, including failed ones, and set to null
                        // when the body could not be parsed.
                        AuthenticationStore.instance.tempAccessToken = tokenResult == null ? null : tokenResult.token;
                        // Success requires both a non-empty token and an empty error.
                        if (tokenResult != null && !StringHelper.isEmpty(tokenResult.token) && StringHelper.isEmpty(tokenResult.error)) {
                            AuthenticationStore.instance.tempResendToken = null;
                            subscriber.onNext(tokenResult.token);
                            subscriber.onCompleted();
                        } else if (tokenResult != null) {
                            ActionThrowable throwable = new ActionThrowable(tokenResult.error);
                            throwable.setupTwoStepVerificationUrl = tokenResult.setupTwoStepVerificationUrl;
                            throwable.lostAccessVerificationUrl = tokenResult.lostAccessVerificationUrl;
                            throwable.verificationTypes = tokenResult.twoStepVerificationTypes;
                            throwable.verificationEmail = tokenResult.verificationEmail;
                            // A failed response that still carries a token has that token kept in
                            // tempResendToken.
                            if (!StringHelper.isEmpty(tokenResult.token)) {
                                AuthenticationStore.instance.tempResendToken = tokenResult.token;
                            }
                            throwable.userId = tokenResult.userId;
                            subscriber.onError(throwable);
                        } else {
                            // An unparseable response fails with an ActionThrowable whose message
                            // is empty.
                            subscriber.onError(new ActionThrowable(""));
                        }
                        // Results reach the caller through the outer subscriber, not through the
                        // map's return value.
                        return null;
                    }
                });
                Action1<String> token = new Action1<String>() {
                    @Override
                    public void call(String token) {
                        // Logs each value the inner observable emits.
                        LogHelper.INSTANCE.info("Token", token);
                    }
                };
                LogHelper logHelper = LogHelper.INSTANCE;
                Objects.requireNonNull(logHelper);
                // This inner subscription logs, and passes errors raised before or inside map on
                // to the outer subscriber.
                observable.subscribe(token, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logHelper.error(throwable);
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }
}
