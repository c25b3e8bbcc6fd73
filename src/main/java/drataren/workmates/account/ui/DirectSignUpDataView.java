/*
 * Runs a third-party sign-up from an access token. doDirectSignUp shows a progress dialog and
 * starts a ThirdPartySignupAction, and the result comes back on the signup store's modelChanged
 * stream. Every emission hides progress, but only one that carries a token for an existing tenant
 * opens the terms screen. Action errors become an error snackbar.
 */
package drataren.workmates.account.ui;

import android.content.Context;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.account.action.ThirdPartySignupAction;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.company.ui.TermConditionActivity;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class DirectSignUpDataView extends DataView<SignupDataModel>{
    private final Context _context;

    public DirectSignUpDataView(Context context) {
        _context = context;
    }

    @Override
    protected Observable<SignupDataModel> createDataSource() {
        return SignupStore.getInstance().modelChanged;
    }

    @Override
    protected void onDataChanging(SignupDataModel model) {
        UIHelper.hideProgress();
        // modelChanged also carries emissions from updateModel and updateSignupInfo, so navigation
        // needs both a non-empty token and tenantExists. A token without an existing tenant only
        // hides progress.
        if (!StringHelper.isEmpty(model.apiSignupToken) && model.tenantExists){
            TermConditionActivity.startActivity(_context);
        }
    }

    @Override
    protected void onActionExecuted(ActionBase action, Throwable error) {
        UIHelper.hideProgress();
        if (error != null){
            ActionThrowable throwable = (ActionThrowable)error;
            // An empty error code gives the unknown-error message.
            String message = AccountHelper.getSignUpMessage(_context, throwable.errorCode);
            SnackBarMessage.show(message,  SnackBarMessage.MessageType.Error);
        }
    }

    public void doDirectSignUp(ThirdPartyLoginAction.AccessTokenResult thirdAccessDto, LoginAction.Type type) {
        UIHelper.showProgress(_context, null, "Creating account...");
        // Converts the login type into a sign-up type: GOOGLE stays GOOGLE, and any other value
        // becomes MICROSOFT.
        startAction(new ThirdPartySignupAction(thirdAccessDto.email, thirdAccessDto.token,type == LoginAction.Type.GOOGLE? AccountHelper.SignUpType.GOOGLE : AccountHelper.SignUpType.MICROSOFT));
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
