/*
 * Builds the sign-in page and routes each entry point to one lazily created LoginDialog:
 * IntroductionStore.loginChanged reopens it for an e-mail, and the token, ADP and Office calls go
 * straight to it. Mercator sign-in takes two steps: processMercator fetches a page URL and opens
 * WebLoginActivity, then loginMercator runs MercatorLoginAction through _mercatorView, whose
 * callback hides progress and reports errors. Every AuthenticationStore.login emission calls
 * autoLogin, which opens home at most once per fragment instance. loginEmail and processMercator
 * store the Activity they are given, and _getActivity falls back on it when the fragment has none.
 */
package drataren.workmates.introduction.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.MercatorLoginAction;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.business.MercatorApp;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.account.ui.LoginDialog;
import drataren.workmates.account.ui.WebLoginActivity;
import drataren.workmates.introduction.action.OpenLoginDialogAction;
import drataren.workmates.introduction.store.IntroductionStore;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * First page of the introduction: the sign-in button, and every sign-in the introduction starts
 * (saved token, Microsoft 365, ADP, Mercator). Once a user is signed in, home opens.
 */
public class IntroductionFragmentIcon extends FragmentBase {
    /**
     * Created on first use by _getLoginDialog and reused after that; autoLogin dismisses it if it
     * is showing.
     */
    private LoginDialog _loginDialog;
    /**
     * Saved by loginEmail and processMercator; second choice after getActivity() in _getActivity.
     */
    private Activity _activity;
    /**
     * Guards autoLogin so home opens once; nothing in this class sets it back to false.
     */
    private boolean _isHomeOpened;

    /**
     * Exists only to run MercatorLoginAction and receive its result: it syncs nothing and has no
     * data source, so onSyncData and createDataSource return null.
     */
    private final DataView<AuthenticationModel> _mercatorView = new DataView<AuthenticationModel>() {
        @Override
        protected ActionBase onSyncData() {
            return null;
        }

        @Override
        protected Observable<AuthenticationModel> createDataSource() {
            return null;
        }

        @Override
        protected void onDataChanging(AuthenticationModel data) {
        }

        @Override
        protected void onActionExecuted(ActionBase action, Throwable error) {
            // loginMercator showed progress before starting the action, so it is hidden on success
            // and failure alike.
            UIHelper.hideProgress();
            if (error != null) {
                // Only an ActionThrowable carries a server error code; any other error passes
                // null, leaving the message choice to getSignInMessage.
                String code = error instanceof ActionThrowable ? ((ActionThrowable) error).errorCode : null;
                SnackBarMessage.show(AccountHelper.getSignInMessage(_getActivity(), code, false), SnackBarMessage.MessageType.Error);
            }
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.introduction_fragment_icon, container, false);
        view.findViewById(R.id.btnSignIn).setOnClickListener(v -> new OpenLoginDialogAction(null).start());
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<String>() {
                    @Override
                    protected Observable<String> createDataSource() {
                        return IntroductionStore.instance().loginChanged;
                    }

                    @Override
                    protected void onDataChanging(String email) {
                        // Each e-mail pushed by loginChanged reopens the shared dialog for that
                        // address, creating it on first use.
                        _getLoginDialog(_getActivity()).showByEmail(email);
                    }
                },
                new SubscriptionInfo<AuthenticationModel>() {
                    @Override
                    protected Observable<AuthenticationModel> createDataSource() {
                        return AuthenticationStore.instance.login;
                    }

                    @Override
                    protected void onDataChanging(AuthenticationModel model) {
                        // The emitted model is ignored; autoLogin rereads AuthenticationStore's
                        // static checks instead.
                        autoLogin();
                    }
                }
        };
    }

    /**
     * Resolution order is the attached Activity, then the one saved by loginEmail or
     * processMercator, then ApplicationState's current Activity; the result can still be null.
     */
    private Activity _getActivity() {
        Activity activity = getActivity();
        if (activity == null) activity = _activity;
        return activity != null ? activity : ApplicationState.getCurrentActivity();
    }

    /**
     * The first Activity passed builds the dialog, and later calls with another Activity reuse it;
     * setActivity is called only when that Activity is an ActivityBase.
     */
    private LoginDialog _getLoginDialog(Activity activity) {
        if (_loginDialog == null) {
            _loginDialog = new LoginDialog(activity);
            if (activity instanceof ActivityBase) _loginDialog.setActivity((ActivityBase) activity);
        }
        return _loginDialog;
    }

    /**
     * Signs in with a token that is already known: the saved session, or a token from a link.
     */
    public void loginEmail(Activity activity, String token) {
        _activity = activity;
        // A null or empty token does nothing, though the Activity is still saved.
        if (!StringHelper.isEmpty(token)) _getLoginDialog(activity).loginEmail(token);
    }

    /**
     * Opens home once a user is signed in (and no sign-out is waiting for a link).
     */
    public void autoLogin() {
        Activity activity = _getActivity();
        // Repeated login emissions stop here once home is open; home also waits for a resolvable
        // Activity, a signed-in user and no pending sign-out confirmation.
        if (_isHomeOpened || activity == null || !AuthenticationStore.isAuthenticated() || AuthenticationStore.isConfirmLogout())
            return;

        // Set before ActivityStartup runs, so any later call returns at the guard above.
        _isHomeOpened = true;
        if (_loginDialog != null && _loginDialog.isShowing()) _loginDialog.dismiss();
        ActivityStartup.loginToApp(activity, AuthenticationStore.isFirstLogin());
    }

    /**
     * Both provider sign-ins go to the shared dialog, using the same Activity fallback as the
     * other entry points.
     */
    public void loginADP() {
        _getLoginDialog(_getActivity()).loginAdp();
    }

    public void loginOffice() {
        _getLoginDialog(_getActivity()).loginOffice();
    }

    /**
     * Finishes a Mercator sign-in whose web page has returned.
     */
    public void loginMercator() {
        // A non-empty MercatorApp error ends the flow with a message and no action; that error
        // string is also the code given to getSignInMessage.
        if (!StringHelper.isEmpty(MercatorApp.getError())) {
            SnackBarMessage.show(AccountHelper.getSignInMessage(_getActivity(), MercatorApp.getError(), false), SnackBarMessage.MessageType.Error);
            return;
        }
        // Progress stays visible until _mercatorView.onActionExecuted hides it.
        UIHelper.showProgress(_getActivity());
        // Running the action through _mercatorView routes its result and any error to the callback
        // defined above.
        _mercatorView.startExternalAction(new MercatorLoginAction(LoginAction.Type.MERCATOR, MercatorApp.getRedirectUrl()));
    }

    /**
     * Starts a Mercator sign-in from an app link: the server gives the page to sign in on.
     */
    public void processMercator(Activity activity) {
        _activity = activity;
        // The URL request runs on a new thread and its result is handled on the main thread, where
        // the passed activity, not _getActivity, starts WebLoginActivity; an empty URL does
        // nothing and any error shows the generic message.
        MercatorApp.getMercatorUrl()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    if (!StringHelper.isEmpty(url))
                        WebLoginActivity.startActivity(activity, url, LoginAction.Type.MERCATOR);
                }, throwable -> SnackBarMessage.showGenericError());
    }
}
