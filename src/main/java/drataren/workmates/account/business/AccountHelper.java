/*
 * Builds the account network calls for sign-up, sign-in, password, profile and settings flows, and
 * maps server error codes to localized messages. Most methods send a JSON body through
 * NetworkHelper.rx_2 and turn the HttpResult into one plain value: a sentinel string, a Boolean
 * success flag, a token, or an ActionThrowable passed to onError. createObsSignupWithThirdParty,
 * getGoogleProfile and getOfficeProfile instead make blocking calls and must run off the main
 * thread. createObsForSignupLogin is the only method that writes shared state,
 * AuthenticationStore.instance.tempAccessToken. buildApiHeader supplies the token header for the
 * profile, validation and settings calls, and toSettings flattens a fetched NewSettingModel into a
 * SettingsModel.
 */
package drataren.workmates.account.business;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import drataren.android.framework.helper.LogHelper;
import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.account.model.EmailExistCheckingResult;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.model.OAuthSignupResult;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.model.SignupProfileModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.setting.models.AdministratorSettingModel;
import drataren.workmates.setting.models.EmailSettingsModel;
import drataren.workmates.setting.models.NewSettingModel;
import drataren.workmates.setting.models.NewTenantSettingModel;
import drataren.workmates.setting.models.PushSettingsModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.models.TaskSettingModel;
import drataren.workmates.setting.models.TenantApplicationSettingsModel;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.model.TokenModel;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Stateless holder of static methods; every Observable it returns is cold, so no request is sent
 * until something subscribes, and each subscription sends it again.
 */
public class AccountHelper {

    /**
     * The lower-cased name is sent as the "provider" field of the third-party sign-up request, and
     * the value is kept on SignupDataModel.type for later steps.
     */
    public enum SignUpType {
        EMAIL, GOOGLE, MICROSOFT, NONE
    }

    /**
     * Emitted as a normal value, not an error, when the change-password call gets 403 Forbidden;
     * callers must compare the emitted string against it.
     */
    public static final String FORBIDDEN_USER = "Forbidden User";
    /**
     * Emitted by the change-password, forgot-password and verification-email calls when the server
     * answers 204 No Content, the only status they treat as success.
     */
    public static final String HTTP_SUCCESS = "HTTP_OK";
    /**
     * Emitted by createObsForSendInstructionToUpdatePassword when the server answers 404 Not
     * Found.
     */
    public static String notFound() {
        return "NOT_FOUND";
    }

    public static Observable<EmailExistCheckingResult> createObsForCheckExistEmail(String email) {

        return NetworkHelper.rx_2.get(WebApiUrl.getUserExistUrl(URLEncoder.encode(email)), NetworkHelper.getSimpleHeader())
                .flatMap(normalResult -> {
                    return  Observable.create(s->{
                        // The HTTP status is copied onto the parsed result, so callers get the
                        // status and the parsed fields in one object.
                        EmailExistCheckingResult result =
                                JsonHelper.deSerialize(EmailExistCheckingResult.class, normalResult.data, new EmailExistCheckingResult());
                        result.responseCode = normalResult.responseCode;
                        s.onNext(result);
                        s.onCompleted();
                    }) ;
                });
    }

    public static Observable<String> createObsForSendInstructionToUpdatePassword(String email){
        // The same input field accepts an email or a phone number: a string that passes
        // isValidEmail goes under "email", and anything else, such as a phone number, goes under
        // "accountPhone". Both bodies carry the same fixed androidAppId.
        String jsonString =  StringHelper.isValidEmail(email)?
                JsonHelper.getJsonString("email", "androidAppId", email, "drataren.workmates"):
                JsonHelper.getJsonString("accountPhone", "androidAppId", email, "drataren.workmates");

        return NetworkHelper.rx_2.postWithoutToken(WebApiUrl.getRequestForgotPasswordUrl(), jsonString)
                .flatMap(
                result -> {

                    // Three outcomes, all delivered through onNext: 204 gives HTTP_SUCCESS, 404
                    // gives notFound(), and any other status is parsed as an ErrorModel whose
                    // error code is emitted as the string.
                    if (result.responseCode == 204) {
                        return Observable.just(HTTP_SUCCESS);
                    }
                    if (result.responseCode==404){
                        return Observable.just(notFound());
                    }
                    else {
                        ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, result.data, new ErrorModel());
                        return Observable.just(errorModel.error);
                    }
                });
    }

    /**
     * Unlike the forgot-password and update-password calls, this one is sent with rx_2.post rather
     * than postWithoutToken.
     */
    public static Observable<String> createObsToChangePassword(String curPassword, String newPassword){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldPassword", curPassword);
            jsonObject.put("newPassword", newPassword);
        } catch (JSONException e) {
            LogHelper.INSTANCE.error(e);
        }

        return NetworkHelper.rx_2.post(WebApiUrl.getChangePasswordUrl(), jsonObject.toString())
                .flatMap(new Func1<HttpResult<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(HttpResult<String> result) {

                        // Every server outcome, including 403, becomes an emitted string rather
                        // than an onError, so the subscriber has to branch on the value.
                        if (result.responseCode == 204) {
                            return Observable.just(HTTP_SUCCESS);
                        }
                        if(result.responseCode == 403){
                            return Observable.just(FORBIDDEN_USER);
                        }
                        else {
                            ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, result.data, new ErrorModel());
                            return Observable.just(errorModel.error);
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests a sign-up verification email for an address, posted without an access token.
     */
    public static Observable<String> createObsSendVerify(String email){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email",email);
            return NetworkHelper.rx_2.postWithoutToken(WebApiUrl.getSignUpEmailUrl(), jsonObject.toString())
                    .flatMap(result -> {

                            // Only 204 counts as sent. Every other status, including 404, is
                            // parsed as an ErrorModel and its error code is emitted as an ordinary
                            // value.
                            if (result.responseCode == 204) {
                                return Observable.just(HTTP_SUCCESS);
                            } else {
                                ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, result.data, new ErrorModel());
                                return Observable.just(errorModel.error);
                            }
                    });
        } catch (JSONException e) {
            // If building the body fails, the method emits an empty string instead of sending a
            // request, and that value equals neither HTTP_SUCCESS nor a server error code.
            return Observable.just("");
        }
    }

    public static Observable<SignupDataModel>
                            createObsSignupWithThirdParty(String email, String thirdPartyToken, SignUpType type){

        // The request runs synchronously inside Observable.create, on whatever thread subscribes.
        // Failures go through onError as an ActionThrowable carrying the server's error code.
        return Observable.create(subscriber -> {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email",email);
                // Locale.ROOT keeps the provider value stable on every device: under a Turkish
                // default locale, MICROSOFT would otherwise lower-case to a dotless "mıcrosoft".
                jsonObject.put("provider",type.toString().toLowerCase(Locale.ROOT));
                jsonObject.put("accessToken",thirdPartyToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpResult result = NetworkHelper.post(WebApiUrl.getOauthSignUpUrl(),jsonObject.toString());

            // Only 200 OK reaches this branch, and even then the body can carry an error field,
            // which is checked after the model is built.
            if(result.responseCode == HttpURLConnection.HTTP_OK){
                // Combines the caller's inputs (email, third-party token and type) with the
                // server's signupToken and tenantExists, so that later sign-up steps get
                // everything in one object.
                SignupDataModel data = new SignupDataModel();
                data.email = email;
                OAuthSignupResult signupResult =
                        JsonHelper.deSerialize(OAuthSignupResult.class, (String) result.data, new OAuthSignupResult());
                data.apiSignupToken = signupResult.signupToken;
                data.tenantExists = signupResult.tenantExists;
                data.thirdPartyToken = thirdPartyToken;
                data.type = type;

                if(StringHelper.isEmpty(signupResult.error)){
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                }
                else{
                    subscriber.onError(new ActionThrowable(signupResult.error));
                }
            }
            else{
                // Any status other than 200 is parsed as an ErrorModel, and its code becomes the
                // ActionThrowable message.
                ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, (String) result.data, new ErrorModel());
                subscriber.onError(new ActionThrowable(errorModel.error));
            }
        });

    }

    /**
     * Exchanges a signup token for an access token. The header map is built by hand and has no
     * Mobile_AuthToken entry, unlike buildApiHeader.
     */
    public static Observable<String> createObsForSignupLogin(String signupToken){
        Map<String, String> header = new HashMap<>();
        // Under HTTP rules, an empty Accept-Encoding value allows only the identity encoding, so
        // the response arrives uncompressed.
        header.put("Accept-Encoding", "");
        header.put("Content-Type", "application/json");


        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("signupToken", signupToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetworkHelper.rx_2.post(WebApiUrl.getSignUpLogInpUrl(),jsonParams.toString(),header).flatMap(result->{
            TokenModel tokenModel =
                    JsonHelper.deSerialize(TokenModel.class, result.data, new TokenModel());
            // The token is stored in AuthenticationStore only when it is non-empty. The emitted
            // value is tokenModel.token either way, so subscribers can receive null or an empty
            // string.
            if(tokenModel != null && !StringHelper.isEmpty(tokenModel.token)) {
                AuthenticationStore.instance.tempAccessToken = tokenModel.token;
            }
            return Observable.just(tokenModel.token);
        });
    }

    /**
     * Returns the raw HttpResult, for callers that need the status code. The request has no body.
     */
    public static Observable<HttpResult<String>> createObsForAcceptPrivacyPolicyResult(){
        return NetworkHelper.rx_2.post(WebApiUrl.getAcceptPrivacyPolicyUrl(), null);
    }

    public static Observable<HttpResult<String>> createObsForAcceptTermConditionResult(){
        return NetworkHelper.rx_2.post(WebApiUrl.getAcceptTermConditionUrl(), null);
    }

    /**
     * Boolean view of the privacy-policy call: emits isSuccess() of the same result.
     */
    public static Observable<Boolean> createObsForAcceptPrivacyPolicy(){

        return createObsForAcceptPrivacyPolicyResult().map(result -> {
                    return result.isSuccess();
                });
    }

    /**
     * Boolean view of the terms-and-conditions call, built the same way as the privacy-policy
     * wrapper.
     */
    public static Observable<Boolean> createObsForAcceptTermCondition(){

        return createObsForAcceptTermConditionResult().map(result -> {
            return result.isSuccess();
        });
    }

    /**
     * Sets a new password from a userId and token pair, posted without an access token. On success
     * it emits the returned token. On failure it emits an ActionThrowable through onError.
     */
    public static Observable<String> createObsForUpdatePassword(final String userId, final String token, final String newPassword) {

        // The two arrays are paired by position, so each key must stay aligned with its value:
        // "newPassword" takes newPassword, "userId" takes userId, "token" takes token, and
        // "androidAppId" takes the fixed id.
        final String bodyContent = JsonHelper.getJsonString(
                new String[]{"newPassword", "userId", "token", "androidAppId"},
                new String[]{newPassword,   userId,   token,   "drataren.workmates"});

        return NetworkHelper.rx_2.postWithoutToken(WebApiUrl.getUpdatePasswordUrl(), bodyContent).flatMap(result->{

            // The body is parsed once in flatMap, and the inner Observable only decides whether to
            // emit it or fail.
            final TokenModel model = JsonHelper.deSerialize(TokenModel.class, result.data, new TokenModel());

            return Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> s) {
                    // A non-empty error field wins over any token in the same body.
                    if (!StringHelper.isEmpty(model.error)) {
                        ActionThrowable exception = new ActionThrowable(model.error);

                        // For this code only, the exception also carries verificationEmail and the
                        // newPassword the caller sent, so the error handler has both at hand
                        // without asking again.
                        if (StringHelper.equals(model.error, "TwoStepVerificationRequired")) {

                            exception.verificationEmail = model.verificationEmail;
                            exception.newPassword = newPassword;
                        }
                        s.onError(exception);
                    } else {

                        s.onNext(model.token);
                        s.onCompleted();
                    }
                }
            });
        });
    }

    /**
     * Blocking fetch of the Google profile for an OAuth access token. A null HttpResult gives an
     * empty SignupProfileModel.
     */
    public static SignupProfileModel getGoogleProfile(String token){

        SignupProfileModel profile = new SignupProfileModel();

        HttpResult result = NetworkHelper.getExternalUrl("https://www.googleapis.com/plus/v1/people/me?access_token="+ token, null);
        if (result == null) return profile;

        String data = (String)result.data;
        try {
            JSONObject obj = new JSONObject(data);
            // Every field is read before any is assigned, so a missing "name" or "image" key
            // throws here and leaves the profile completely empty rather than half filled.
            JSONObject name = (JSONObject)obj.get("name");
            String firstName = (String)name.get("givenName");
            String lastName = (String)name.get("familyName");

            JSONObject image = (JSONObject)obj.get("image");
            boolean isDefaultImage = image.getBoolean("isDefault");
            // The avatar URL is the returned image URL with the access token and a size of 300
            // appended. When isDefault is true, the avatar is left as an empty string instead.
            String avatarLink = image.get("url")+"&access_token="+token+"&sz=300";

            profile.firstName = firstName;
            profile.lastName = lastName;
            profile.avatar = isDefaultImage? "" :avatarLink;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * Blocking fetch of the Microsoft Graph profile, authorized with a Bearer token. A null
     * HttpResult gives an empty profile.
     */
    public static SignupProfileModel getOfficeProfile(String token){

        Map<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Authorization", "Bearer "+token);

        SignupProfileModel profile = new SignupProfileModel();

        HttpResult result = NetworkHelper.getExternalUrl("https://graph.microsoft.com/v1.0/me", header);
        if (result == null) return profile;

        String data = (String)result.data;
        try {
            JSONObject obj = new JSONObject(data);
            // The header and avatar are set before the name lookups, so they survive even if a
            // name key is missing. The avatar is the Graph photo endpoint, which needs the same
            // Bearer header, so the header is kept on the profile for whoever loads the image.
            profile.office365Header = new HashMap<>();
            profile.office365Header.put("Authorization", "Bearer "+token);
            profile.avatar = String.format("%s/%s", "https://graph.microsoft.com/v1.0/me", "photo/$value");
            // Graph sends absent names as JSON null. Comparing against JSONObject.NULL turns that
            // into a Java null instead of failing the String cast.
            profile.firstName = (obj.get("givenName") == JSONObject.NULL)? null:(String)obj.get("givenName");
            profile.lastName = (obj.get("surname") == JSONObject.NULL)? null:(String)obj.get("surname");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profile;
    }

    /**
     * Uses the token passed in, through buildApiHeader, rather than any stored token, so the
     * caller decides which token the profile request is made with.
     */
    public static Observable<NewPeople> createObsForGetProfile(String token){

        return NetworkHelper.rx_2.getThrowWhenNull(NewPeople.class, WebApiUrl.getProfileUrl(), buildApiHeader(token));
    }

    public static Observable<String> createObsValidation (String token) {
        // A 417 response still counts as a valid token
        return NetworkHelper.rx_2.post(WebApiUrl.getValidationUrl(), null, buildApiHeader(token)).map(result -> {
            // Emits the token itself when it is valid and null otherwise. For example, a 200 gives
            // the token, a 417 gives the token, a 401 gives null, and a null HttpResult gives
            // null.
            if (result==null || (!result.isSuccess() && result.responseCode != 417)) return null;
            return token;
        });
    }

    /**
     * Maps a sign-up error code to display text. A null or empty code and any unlisted code both
     * fall back to signup_unknown.
     */
    public static String getSignUpMessage(Context context, String token){
        if (StringHelper.isEmpty(token)){
            return context.getResources().getString(R.string.signup_unknown);
        }

        switch (token){
            case "UserExists":
                return context.getResources().getString(R.string.signup_email_exists);
            case "EmailExists":
                // This is the one case that returns a fixed English text instead of a string
                // resource, so it is not localized.
                return "Email Exists.";
            case "CompanyCreationDisabled":
                return context.getResources().getString(R.string.signup_company_creation_disabled);
            case "CompanyCreationInProgress":
                return context.getResources().getString(R.string.signup_company_creation_in_progress);
            case "CompanyUserJoinDisabled":
                return context.getResources().getString(R.string.signup_company_user_join_disabled);
            case "SignupUnavailable":
                return context.getResources().getString(R.string.signup_unavailable);
            case "PublicEmail":
                return context.getResources().getString(R.string.signup_public_email);
            case "SignupStartedForEmail":
                 return context.getResources().getString(R.string.signup_started_for_email);
            case "NewPasswordSameAsCurrent":
                 return context.getResources().getString(R.string.password_same_as_current_error);
            case "UserIsInactive":
                return context.getResources().getString(R.string.user_is_inactive_error);

            default:
                return context.getResources().getString(R.string.signup_unknown);
        }

    }

    /**
     * Convenience form that always turns unlisted codes into the generic error message.
     */
    public static String getSignInMessage(Context context, String token){
        return AccountHelper.getSignInMessage(context, token, true);
    }

    /**
     * Maps a sign-in error code to display text. AccountPending, InvalidCredentials and
     * InvalidMobileApp share one message. A null or empty code always gives generic_error_msg,
     * whatever the flag.
     */
    public static String getSignInMessage(Context context, String token, boolean isGenerateMessageIfNotSupportedByUs){
        if (StringHelper.isEmpty(token)){
            return context.getResources().getString(R.string.generic_error_msg);
        }

        switch (token){
            case "AccountPending":
            case "InvalidCredentials":
            case "InvalidMobileApp":
                return context.getResources().getString(R.string.signin_invalid_credentials);

            case "PasswordExpired":
                return context.getResources().getString(R.string.password_has_expired);

            case "AccountTemporarilyLocked":
                return context.getResources().getString(R.string.signin_account_temporarily_locked);

            case "DisconnectedWithHrCloud":
                return context.getResources().getString(R.string.adp_disconnected_with_hrcloud);

            case "WorkmatesIsDisabled":
                return context.getResources().getString(R.string.workmates_disabled_for_company);

            case "UnregisteredWithHrCloud":
                return context.getResources().getString(R.string.adp_unregistered_with_hrcloud);

            case "AccountHasNoEmployee":
                return context.getResources().getString(R.string.account_has_no_employee);

            case "AccountTerminated":
                return context.getResources().getString(R.string.account_terminated_message);

            case "RequireCountryCodeForPhoneNumber":
                return context.getResources().getString(R.string.Please_input_phone_number_with_country_code);

            case "PhoneLoginDisabled":
                return context.getResources().getString(R.string.Phone_login_has_been_disabled_by_your_organization_Please_contact_your_administrator);

            case "AccountInactive":
                return context.getResources().getString(R.string.account_inactive);

            case "AccountInaccessible":
                return context.getResources().getString(R.string.account_inactive_message);

            case "CompanyInaccessible":
                return context.getResources().getString(R.string.company_terminated_message);

            case "AccountUnverified":
                return context.getResources().getString(R.string.account_unverified);

            default:
                // With the flag false, an unlisted code is shown as it stands: "SomeNewCode"
                // returns "SomeNewCode".
                return isGenerateMessageIfNotSupportedByUs ?
                        context.getResources().getString(R.string.generic_error_msg) : token;
        }

    }

    /**
     * Changes an employee's role with a PUT and emits only whether the call succeeded.
     */
    public static Observable<Boolean> createObsForChangeRole(String employeeId,String role){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("role", role);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetworkHelper.rx_2.put(WebApiUrl.getChangeRoleUrl(employeeId), jsonObject.toString()).flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(HttpResult<String> result) {

                return Observable.just(result.isSuccess());
            }
        });

    }

    /**
     * Changes an employee's account status with a PUT, and can also resend the activation email.
     */
    public static Observable<Boolean> createObsForChangeStatus(String employeeId,AccountStatusType type, final boolean isSendEmail){

        String jsonString = JsonHelper.getJsonString("accountStatus", type.toString());
        return NetworkHelper.rx_2.put(WebApiUrl.getChangeStatusUrl(employeeId),jsonString).flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(HttpResult<String> stringHttpResult) {

                final boolean success = stringHttpResult.isSuccess();
                // The activation call is chained only when isSendEmail is set and the status
                // update succeeded. In that case the emitted Boolean is the activation result. For
                // example, update true with isSendEmail true emits the resend outcome, while
                // update false always emits false.
                return  isSendEmail && success?createObsForResendActivation(employeeId) : Observable.just(success);
            }
        });

    }

    /**
     * Resends the activation email with a POST that has no body, and emits isSuccess() of the
     * result.
     */
    public static Observable<Boolean> createObsForResendActivation(String employeeId){

        return NetworkHelper.rx_2.post(WebApiUrl.getResendActivationUrl(employeeId), null).map(new Func1<HttpResult<String>, Boolean>() {
            @Override
            public Boolean call(HttpResult<String> result) {

                return result.isSuccess();
            }
        });

    }


    /**
     * Builds a new map on each call, so callers can add or change entries without affecting other
     * requests.
     */
    public static Map<String, String> buildApiHeader(String accessToken){
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept-Encoding", "");
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("X-Requested-With", "XMLHttpRequest");
        // Only null is skipped. An empty string is still sent as Mobile_AuthToken.
        if (accessToken != null){
            header.put("Mobile_AuthToken", accessToken);
        }

        return header;
    }

    /**
     * Copies tenant settings field by field into the older model. A null input gives a default
     * TenantSettingsModel, so this never returns null.
     */
    private static TenantSettingsModel _addTenantSetting(NewTenantSettingModel newTenantSetting) {
        if (newTenantSetting == null) return new TenantSettingsModel();
        TenantSettingsModel tenant = new TenantSettingsModel();

        tenant.isTestTenant = newTenantSetting.isTestTenant;
        tenant.showDirectory = newTenantSetting.showDirectory;
        tenant.isChatEnabled = newTenantSetting.isChatEnabled;
        tenant.subscriptionPlan = newTenantSetting.subscriptionPlan;
        tenant.isHomepageEnabled = newTenantSetting.isHomepageEnabled;
        tenant.isDashboardEnabled = newTenantSetting.isDashboardEnabled;
        tenant.isMessagingEnabled = newTenantSetting.isMessagingEnabled;
        tenant.isSpotlightEnabled = newTenantSetting.isSpotlightEnabled;
        tenant.showCompanyNetwork = newTenantSetting.showCompanyNetwork;
        tenant.areSocialNetworksEnabled = newTenantSetting.areSocialNetworksEnabled;
        tenant.isTimeOffBalanceTrackingEnabled = newTenantSetting.isTimeOffBalanceTrackingEnabled;
        // The nested applicationSettings and administratorSettings sections are created only when
        // present in the input. Otherwise they keep whatever TenantSettingsModel's constructor
        // sets.
        if (newTenantSetting.applicationSettings != null) {
            tenant.applicationSettings = new TenantApplicationSettingsModel();
            tenant.applicationSettings.isKudosEnabled = newTenantSetting.applicationSettings.isKudosEnabled;
            tenant.applicationSettings.isKudosWithRewardsEnabled = newTenantSetting.applicationSettings.isKudosWithRewardsEnabled;
            tenant.applicationSettings.isSpendingLimitEnabled = newTenantSetting.applicationSettings.isSpendingLimitEnabled;
            tenant.applicationSettings.isWorkmatesEnabled = newTenantSetting.applicationSettings.isWorkmatesEnabled;
            tenant.applicationSettings.isOnboardEnabled = newTenantSetting.applicationSettings.isOnboardEnabled;
            tenant.applicationSettings.isPeopleEnabled = newTenantSetting.applicationSettings.isPeopleEnabled;
            tenant.applicationSettings.isOffboardEnabled = newTenantSetting.applicationSettings.isOffboardEnabled;
            tenant.applicationSettings.isBenefitEnabled = newTenantSetting.applicationSettings.isBenefitEnabled;
            tenant.applicationSettings.isAssetEnabled = newTenantSetting.applicationSettings.isAssetEnabled;
            tenant.applicationSettings.isTimeOffEnabled = newTenantSetting.applicationSettings.isTimeOffEnabled;
        }
        if (newTenantSetting.administratorSettings != null) {
            tenant.administratorSettings = new AdministratorSettingModel();
            tenant.administratorSettings.isPageEnabled = newTenantSetting.administratorSettings.isPageEnabled;
            tenant.administratorSettings.isChannelEnabled = newTenantSetting.administratorSettings.isChannelEnabled;
            tenant.administratorSettings.isAnalyticEnabled = newTenantSetting.administratorSettings.isAnalyticEnabled;
            tenant.administratorSettings.isCompanyAnnouncementEnabled = newTenantSetting.administratorSettings.isCompanyAnnouncementEnabled;
        }

        return tenant;
    }

    /**
     * Fetches the settings with an explicitly passed token. toSettings converts the result.
     */
    public static Observable<NewSettingModel> createObsGetSetting(String token){

        Map<String, String> header = buildApiHeader(token);

        return NetworkHelper.rx_2.getThrowWhenNull(NewSettingModel.class,
                WebApiUrl.getSettingsUrl(), header);

    }

    /**
     * Converts the fetched settings into SettingsModel. A null input gives an empty SettingsModel.
     * The task, push and email sections are created only when present in the input.
     */
    public static SettingsModel toSettings(NewSettingModel newSetting) {
        if (newSetting == null) return new SettingsModel();
        SettingsModel settings = new SettingsModel();

        if (newSetting.task != null) {
            settings.task = new TaskSettingModel();
            settings.task.dueSoonReminderNotificationTime = newSetting.task.dueSoonReminderNotificationTime;
            settings.task.dueSoonRepeatedReminderRepeatedDays = newSetting.task.dueSoonRepeatedReminderRepeatedDays;
        }
        if (newSetting.push != null) {
            settings.push = new PushSettingsModel();
            settings.push.chats = newSetting.push.chats;
            settings.push.newTasks = newSetting.push.newTasks;
            settings.push.comments = newSetting.push.comments;
            settings.push.mentions = newSetting.push.mentions;
            settings.push.reactions = newSetting.push.reactions;
            settings.push.birthdays = newSetting.push.birthdays;
            settings.push.anniversaries = newSetting.push.anniversaries;
            settings.push.dueSoonReminders = newSetting.push.dueSoonReminders;
            settings.push.updatedTaskStatus = newSetting.push.updatedTaskStatus;
        }
        if (newSetting.email != null) {
            settings.email = new EmailSettingsModel();
            settings.email.weeklyDigest = newSetting.email.weeklyDigest;
            settings.email.feedNotifications = newSetting.email.feedNotifications;
        }

        settings.soundsApp = newSetting.soundsApp;

        // For any non-null input, _addTenantSetting runs unconditionally and never returns null,
        // so the converted settings always have a tenant object, even when the server sent none.
        settings.tenant = _addTenantSetting(newSetting.tenant);
        return settings;

    }

}
