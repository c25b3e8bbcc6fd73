/*
 * A full-screen login dialog that connects a LoginDialogDataView to callbacks. A successful login
 * and an explicit dismiss both close the dialog. A direct sign-up request is passed to a
 * DirectSignUpDataView created in onCreate. Besides the two data views, a third subscriber watches
 * the settings store's acceptPolicy stream and retries login once the policy is accepted. The
 * public sign-in methods forward to the login data view.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.dialog.SupportedToastDialog;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;

public class LoginDialog extends SupportedToastDialog {
    private Context _context;
    private LoginDialogDataView _dataView;
    private DirectSignUpDataView _signupDataView;

    /**
     * Calls _signupDataView, which is assigned only in onCreate, so this callback must not fire
     * before the dialog has been created.
     */
    private Action2<ThirdPartyLoginAction.AccessTokenResult, LoginAction.Type> _onDirectSignUp = new Action2<ThirdPartyLoginAction.AccessTokenResult, LoginAction.Type>() {
        @Override
        public void call(ThirdPartyLoginAction.AccessTokenResult result, LoginAction.Type type) {
            _signupDataView.doDirectSignUp(result,type);
        }
    };
    private Action0 _onDismiss = new Action0() {
        @Override
        public void call() {
            dismiss();
        }
    };
    private Action0 _loginSuccess = new Action0() {
        @Override
        public void call() {
            dismiss();
        }
    };

    public LoginDialog(Context context) {
        super(context,R.layout.login_dialog);
        _context = context;
        _dataView = new LoginDialogDataView(_context, findViewById(R.id.viewBody), _loginSuccess, _onDirectSignUp, _onDismiss);

        TextView versionTextView = (TextView)findViewById(R.id.txtVersion);

        // The version label gets its text below but stays hidden.
        versionTextView.setVisibility(View.GONE);
        versionTextView.setText(String.format("HRC %s %s (%s)", "release", "3.74.1", String.valueOf(679)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in the constructor, and setupSubscribers returns it, so it must
        // exist before subscribers are set up.
        _signupDataView = new DirectSignUpDataView(_context);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView,_signupDataView,
            new SubscriptionInfo<Boolean>(){
                @Override
                protected Observable<Boolean> createDataSource() {
                    return SettingStore.instance.acceptPolicy;
                }

                @Override
                protected void onDataChanging(Boolean b){
                    // Ignores null and false, so only an explicit true starts reLogin.
                    if (b == null || b.booleanValue() != true) return;
                    _dataView.reLogin();
                }
            }
        };
    }

    public void showByEmail(String email){
        _dataView.setEmail(email);
        super.show();
    }

    public void loginAdp(){
        if (_dataView != null)
          _dataView.loginADP();
    }

    public void loginOffice(){
        if (_dataView != null)
            _dataView.loginOffice();
    }
    public void loginEmail(String code){
        // The code is stored as the authentication store's temporary access token before the data
        // view uses it for email login.
        AuthenticationStore.instance.tempAccessToken = code;
        _dataView.loginEmail(code);
    }

    public void setActivity(ActivityBase activity){
        _dataView.setActivity(activity);
    }
}
