/*
 * Runs every sign-in of the dialog through one path: each entry point checks its input, then
 * _start shows the progress indicator and starts a LoginAction through DataView, and
 * onActionExecuted hides it again and decides what follows. A success calls the onLoginSuccess
 * callback; a server request for a verification code opens the verification screen with the stored
 * credentials; a setup address opens in the browser; any other error becomes a snack bar. For the
 * OfficeApp and ADPApp paths a web page opens first, and loginOffice and loginADP later read the
 * token or error those classes hold.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.action.AdpLoginAction;
import drataren.workmates.account.action.EmailLoginAction;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.account.business.ADPApp;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.business.OfficeApp;
import drataren.workmates.account.model.AdpSystemType;
import drataren.workmates.account.model.AdpType;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.model.MarketType;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.action.OpenSentIntroductionAction;
import drataren.workmates.kotlin.auth.model.VerificationParam;
import drataren.workmates.kotlin.auth.ui.VerificationActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ExternalWebRequestActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

/**
 * The sign-in form of LoginDialog: e-mail or phone with a password, or Microsoft 365 / ADP through
 * their web pages. A finished sign-in closes the dialog; home is opened by whoever watches the
 * login (IntroductionFragmentIcon).
 */
public class LoginDialogDataView extends DataView<AuthenticationModel> {
    /**
     * Screens are started from _host, which prefers the activity given by setActivity and falls
     * back to this context.
     */
    private final Context _context;
    private final Action0 _onLoginSuccess;
    private final Action2<ThirdPartyLoginAction.AccessTokenResult, LoginAction.Type> _onDirectSignUp;
    private final Action0 _onDismiss;
    private final EditText _txtEmail;
    private final EditText _txtPassword;
    private ActivityBase _activity;
    /**
     * Set only when a password sign-in starts and kept afterwards; the verification screen and
     * reLogin reuse them.
     */
    private String _email;
    private String _password;

    public LoginDialogDataView(Context context, View container, Action0 onLoginSuccess,
                               Action2<ThirdPartyLoginAction.AccessTokenResult, LoginAction.Type> onDirectSignUp, Action0 onDismiss) {
        _context = context;
        _onLoginSuccess = onLoginSuccess;
        _onDirectSignUp = onDirectSignUp;
        _onDismiss = onDismiss;

        _txtEmail = findViewById(container, R.id.txtEmail);
        _txtPassword = findViewById(container, R.id.txtPassword);

        // The button only checks the input and starts the action; the outcome arrives later in
        // onActionExecuted.
        findViewById(container, R.id.btnLogin).setOnClickListener(v -> _loginByPassword());
        findViewById(container, R.id.btnClose).setOnClickListener(v -> _onDismiss.call());
        // The introduction shows the sent-instructions screen (password/forgot) for this e-mail.
        findViewById(container, R.id.btnForgotPassword).setOnClickListener(v ->
                new OpenSentIntroductionAction(_txtEmail.getText().toString().trim(), true).start());
        findViewById(container, R.id.btnOffice).setOnClickListener(v ->
                ExternalWebRequestActivity.startActivity(_host(), OfficeApp.getLoginUrl()));
        findViewById(container, R.id.btnADP).setOnClickListener(v -> _openADP());
    }

    /**
     * No data source and no sync action: the view uses DataView only to run login actions and hear
     * their outcome in onActionExecuted.
     */
    @Override
    protected Observable<AuthenticationModel> createDataSource() {
        return null;
    }

    @Override
    protected void onDataChanging(AuthenticationModel data) {
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }

    @Override
    protected void onActionExecuted(ActionBase action, Throwable error) {
        // Hidden first on every outcome, pairing with the showProgress call in _start.
        UIHelper.hideProgress();
        if (error == null) {
            _onLoginSuccess.call();
            return;
        }

        // An error of any other type is wrapped in a new ActionThrowable so the same field checks
        // below apply to it.
        ActionThrowable throwable = error instanceof ActionThrowable ? (ActionThrowable) error : new ActionThrowable("");
        if (!CollectionHelper.isEmpty(throwable.verificationTypes)) {
            // The server asks for a two-step verification code: the verification screen signs in
            // again with the code.
            VerificationParam param = new VerificationParam();
            // After a token sign-in these still hold the last password sign-in, or null when there
            // was none, since only _loginByPassword sets them.
            param.setEmail(_email);
            param.setPassword(_password);
            param.setUserId(throwable.userId);
            param.setVerificationEmail(throwable.verificationEmail);
            param.setVerificationTypes(throwable.verificationTypes);
            param.setAccessVerificationUrl(throwable.lostAccessVerificationUrl);
            VerificationActivity.Companion.startActivity(_host(), param);
            return;
        }
        // The account must first set up two-step verification, so no message is shown and the
        // address opens in the browser instead.
        if (!StringHelper.isEmpty(throwable.setupTwoStepVerificationUrl)) {
            ShareHelper.INSTANCE.openInChrome(_context, throwable.setupTwoStepVerificationUrl);
            return;
        }

        // Any other failure: the error code is turned into a sign-in message shown in the snack
        // bar.
        SnackBarMessage.show(AccountHelper.getSignInMessage(_context, throwable.errorCode, false), SnackBarMessage.MessageType.Error);
    }

    private void _loginByPassword() {
        // The e-mail is trimmed but the password is taken as typed, so leading or trailing spaces
        // count as part of it.
        String email = _txtEmail.getText().toString().trim();
        String password = _txtPassword.getText().toString();
        if (StringHelper.isEmpty(email)) {
            SnackBarMessage.show(_context.getString(R.string.Invalid_email), SnackBarMessage.MessageType.Error);
            return;
        }
        if (StringHelper.isEmpty(password)) {
            SnackBarMessage.show(_context.getString(R.string.Invalid_password), SnackBarMessage.MessageType.Error);
            return;
        }
        // Nothing is started while isShowOffline reports true.
        if (NetworkMessageHelper.isShowOffline()) return;

        UIHelper.hideKeyboard(_txtPassword);
        // Stored before the action starts, so a verification answer in onActionExecuted can hand
        // them on.
        _email = email;
        _password = password;
        _start(new EmailLoginAction(email, password, null));
    }

    private void _openADP() {
        if (NetworkMessageHelper.isShowOffline()) return;

        UIHelper.showProgress(_host());
        // The address is fetched on a new thread and handled on the main thread; progress is
        // hidden on both result and error, and an empty address is treated as an error.
        ADPApp.getADPUrl(AdpType.Workmates, AdpSystemType.Workforce, MarketType.US)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    UIHelper.hideProgress();
                    if (StringHelper.isEmpty(url))
                        SnackBarMessage.show(_context.getString(R.string.generic_error_msg), SnackBarMessage.MessageType.Error);
                    else
                        WebLoginActivity.startActivity(_host(), url, LoginAction.Type.ADP);
                }, throwable -> {
                    UIHelper.hideProgress();
                    SnackBarMessage.show(_context.getString(R.string.generic_error_msg), SnackBarMessage.MessageType.Error);
                });
    }

    private void _start(LoginAction action) {
        UIHelper.showProgress(_host());
        startAction(action);
    }

    private Context _host() {
        return _activity != null ? _activity : _context;
    }

    /**
     * Signs in again with the last credentials, after the privacy policy was accepted.
     */
    public void reLogin() {
        // Stored credentials win; otherwise the store's temporary access token is used, and with
        // neither nothing starts and no progress is shown.
        if (!StringHelper.isEmpty(_email) && !StringHelper.isEmpty(_password))
            _start(new EmailLoginAction(_email, _password, null));
        else if (!StringHelper.isEmpty(AuthenticationStore.instance.tempAccessToken))
            _start(new EmailLoginAction(AuthenticationStore.instance.tempAccessToken));
    }

    public void setEmail(String email) {
        // A null value leaves the field as it is, while an empty string clears it.
        if (email != null) _txtEmail.setText(email);
    }

    public void loginADP() {
        // A stored error is shown instead of signing in, and the access token is then not read.
        if (!StringHelper.isEmpty(ADPApp.getError())) {
            SnackBarMessage.show(AccountHelper.getSignInMessage(_context, ADPApp.getError(), false), SnackBarMessage.MessageType.Error);
            return;
        }
        _start(new AdpLoginAction(LoginAction.Type.ADP, ADPApp.getAccessToken(), AdpType.Workmates, AdpSystemType.Workforce));
    }

    public void loginOffice() {
        if (!StringHelper.isEmpty(OfficeApp.getError())) {
            SnackBarMessage.show(AccountHelper.getSignInMessage(_context, OfficeApp.getError(), false), SnackBarMessage.MessageType.Error);
            return;
        }
        _start(new ThirdPartyLoginAction(LoginAction.Type.MICROSOFT, OfficeApp.getAccessToken()));
    }

    /**
     * Signs in with an API token that is already known (saved session or a token from a link).
     */
    public void loginEmail(String token) {
        // An empty token is ignored without progress or message.
        if (StringHelper.isEmpty(token)) return;
        _start(new EmailLoginAction(token));
    }

    public void setActivity(ActivityBase activity) {
        _activity = activity;
    }
}
