/*
 * Runs a third-party login with an access token and shows its outcome in the UI. doDirectLogin
 * shows progress and starts a ThirdPartyLoginAction. A value on the authentication store's login
 * stream hides progress. An action error hides progress and shows a sign-in message chosen by the
 * error code.
 */
package drataren.workmates.account.ui;

import android.content.Context;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class DirectLoginDataView extends DataView<AuthenticationModel>{
    private Context _context;
    public DirectLoginDataView(Context context){
        _context = context;
    }
    @Override
    protected Observable<AuthenticationModel> createDataSource() {
        return AuthenticationStore.instance.login;
    }

    @Override
    protected void onDataChanging(AuthenticationModel authenticationModel) {
        UIHelper.hideProgress();
    }

    @Override
    protected void onActionExecuted(ActionBase action, Throwable error){
        UIHelper.hideProgress();
        if (error != null){
            // The error is treated as an ActionThrowable, whose errorCode chooses the localized
            // sign-in message.
            ActionThrowable throwable = (ActionThrowable)error;
            String message = AccountHelper.getSignInMessage(_context, throwable.errorCode);
            SnackBarMessage.show(message, SnackBarMessage.MessageType.Error);
        }
    }

    public void doDirectLogin(ThirdPartyLoginAction.AccessTokenResult thirdAccessDto, AccountHelper.SignUpType type) {
        UIHelper.showProgress(_context);
        // Only GOOGLE maps to the Google login type; every other sign-up type, EMAIL included, is
        // sent as MICROSOFT.
        if(type == AccountHelper.SignUpType.GOOGLE)
            startAction(new ThirdPartyLoginAction(LoginAction.Type.GOOGLE,thirdAccessDto.token));
        else
            startAction(new ThirdPartyLoginAction(LoginAction.Type.MICROSOFT,thirdAccessDto.token));
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
