/*
 * Base for every login variant. A subclass supplies an API token through getApiToken, and the
 * shared background step turns that token into a logged-in session. With the token it checks the
 * server's force-logout version, validates the token, loads the profile and settings, pushes the
 * settings into the setting stores and emits a LoginModel. applyChangeOnBackground then sets the
 * static login flag and logs the authentication store in. Failures end the stream with an
 * ActionThrowable instead of a model.
 */
package drataren.workmates.account.action;

import java.util.List;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.model.AppInfoModel;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.model.LoginModel;
import drataren.workmates.account.model.VerificationItem;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.setting.models.NewSettingModel;
import drataren.workmates.setting.models.NewTenantApplicationSettingsModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public abstract class LoginAction extends AsyncActionBase<AuthenticationStore.State, LoginModel> {
    /**
     * The login method, which is handed on to the AuthenticationModel built on success.
     */
    final public Type type;
    /**
     * Static flag shared by all instances; the shown code only ever sets it to true, on a
     * successful login.
     */
    public static boolean isLogin;

    /**
     * Shape of the token-exchange reply JSON; ThirdPartyLoginAction deserializes into it and reads
     * only token and error.
     */
    protected class ApiTokenResult {
        public String error;
        public String token;
        public String userId;
        public String verificationEmail;
        public String setupTwoStepVerificationUrl;
        public String lostAccessVerificationUrl;
        public List<VerificationItem> twoStepVerificationTypes;
        public Boolean success;
    }

    public enum Type {
        NONE, EMAIL, PHONE, GOOGLE, MICROSOFT, ADP, MERCATOR
    }

    public LoginAction(Type type) {
        this.type = type;
    }

    @Override
    protected StoreBase<AuthenticationStore.State> getStore() {
        return AuthenticationStore.instance;
    }

    @Override
    protected void applyChangeOnBackground(AuthenticationStore.State state, LoginModel model) {
        // A null model changes nothing, so both the flag and the store stay as they were.
        if (model != null) {
            LoginAction.isLogin = true;
            state.login(model);
        }
    }

    @Override
    protected final Observable<LoginModel> backgroundExecutor() {
        // The flatMap runs the login steps once for each token the subclass emits; if the token
        // observable fails, none of these steps run.
        return this.getApiToken()
                .flatMap(new Func1<String, Observable<LoginModel>>() {
                    @Override
                    public Observable<LoginModel> call(final String apiToken) {
                        return Observable.create(new Observable.OnSubscribe<LoginModel>() {
                            @Override
                            public void call(Subscriber<? super LoginModel> subscriber) {
                                try {
                                    String forceLogoutVersion;
                                    // This header carries the API token and goes on the profile
                                    // and settings requests below.
                                    Map<String, String> header = AccountHelper.buildApiHeader(apiToken);

                                    //check if need to force logout application or not
                                    AppInfoModel appInfo = NetworkHelper.get(AppInfoModel.class, WebApiUrl.getAppInfoUrl(ShareHelper.getApplicationId()), null, null);
                                    // A missing app-info response is thrown here and caught at the
                                    // bottom, which reports an ActionThrowable with an empty
                                    // message.
                                    if (appInfo == null) {
                                        throw new Throwable();
                                    }

                                    forceLogoutVersion = AuthenticationHelper.getForceLogoutVersion();
                                    // The stored version is parsed with 0 as the fallback. For
                                    // example, stored "2" against server 3 clears the employee
                                    // store and saves 3, while stored "3" against 3 changes
                                    // nothing.
                                    if (StringHelper.parseInteger(forceLogoutVersion, 0) != appInfo.forceLogoutVersion) {
                                        EmployeeHelper.INSTANCE.clearStore(UIHelper.getApplicationContext());
                                        AuthenticationHelper.writeForceLogoutVersion(appInfo.forceLogoutVersion);
                                    }

                                    //validate token
                                    HttpResult<String> result = NetworkHelper.post(WebApiUrl.getValidationUrl(), null);
                                    // Responses with code 406 or 417 also go on into the main
                                    // flow, as success does; a null result or any other code falls
                                    // to the error branch.
                                    if (result != null && (result.isSuccess() || result.responseCode == 406 || result.responseCode == 417)) {
                                        //main flow here
                                        NewPeople people = NetworkHelper.get(NewPeople.class, WebApiUrl.getProfileUrl(), null, header);
                                        if (people == null) {
                                            throw new Throwable();
                                        }

                                        //load settings
                                        NewSettingModel appSettings = NetworkHelper.get(NewSettingModel.class, WebApiUrl.getSettingsUrl(), null, header);
                                        if (appSettings == null) {
                                            throw new Throwable();
                                        }

                                        // Stays null when the settings carry no tenant, which then
                                        // makes the survey flag below null as well.
                                        NewTenantApplicationSettingsModel tenant = null;

                                        if (appSettings.tenant != null) {
                                            tenant = appSettings.tenant.applicationSettings;
                                        }

                                        // The settings reach both stores whole, as the settings sync brings them.
                                        drataren.workmates.setting.store.SettingStore.instance.applyChange(state -> new GetSettingsAction().applyChangeOnBackground(state, appSettings));
                                        // Conversion happens after the setting store update, and
                                        // the converted model travels inside the LoginModel.
                                        SettingsModel settings = AccountHelper.toSettings(appSettings);

                                        Boolean isSurveysEnabled = tenant != null ? tenant.isSurveysEnabled : null;
                                        SettingStore.Companion.setSurveyEnabled(isSurveysEnabled);

                                        ConfigHelper config = ConfigHelper.INSTANCE;
                                        // The server-region flag comes from configuration on each
                                        // login, not from the fetched settings.
                                        SettingStore.Companion.getInstance().updateIsUSServer(config.isUSServer());

                                        AuthenticationModel authenticationModel = new AuthenticationModel(type, people, apiToken, false);
                                        subscriber.onNext(new LoginModel(authenticationModel, settings, null));

                                    } else {
                                        // The error body is parsed only when a response exists;
                                        // when no error model results, the message is the empty
                                        // string.
                                        ErrorModel m = result != null ? JsonHelper.deSerialize(ErrorModel.class, result.data, null) : null;
                                        subscriber.onError(new ActionThrowable(m == null ? "" : m.error));
                                        // Returning here keeps onCompleted from firing after
                                        // onError.
                                        return;
                                    }
                                    subscriber.onCompleted();
                                } catch (Throwable ex) {
                                    // Every thrown failure, including the bare Throwables above,
                                    // becomes an ActionThrowable with an empty message, so these
                                    // causes look alike to callers.
                                    subscriber.onError(new ActionThrowable(""));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Subclasses emit the API token here; it feeds the flatMap in backgroundExecutor.
     */
    protected abstract Observable<String> getApiToken();
}
