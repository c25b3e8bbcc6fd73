/*
 * Links the profile-creation step to the signup store. updateProfile starts an
 * UpdateSignupProfileAction, and any value that later arrives on createProfileResult runs the
 * completion callback given to the constructor.
 */
package drataren.workmates.account.ui;

import android.graphics.Bitmap;

import java.net.UnknownHostException;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.action.UpdateSignupProfileAction;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.people.models.SignUpPeople;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;

public class CreateProfileDataView extends DataView<String> {

    private Action0 _onCompleted;
    public CreateProfileDataView(Action0 done){
        _onCompleted = done;
    }

    @Override
    protected Observable<String> createDataSource() {
        return SignupStore.getInstance().createProfileResult;
    }

    /**
     * Runs the callback for every result without comparing it to HTTP_OK, so an empty failure
     * result also completes.
     */
    @Override
    protected void onDataChanging(String result) {
        _onCompleted.call();
    }

    @Override
    protected void onActionExecuted(ActionBase action, Throwable error){
        // Only a missing-host error hides the progress indicator here; other errors are not
        // handled in this method.
        if (error instanceof UnknownHostException)
            UIHelper.hideProgress();
    }

    public void updateProfile(SignUpPeople people, String companyId, Bitmap avatar){
        this.startAction(new UpdateSignupProfileAction(people, companyId, avatar));
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
