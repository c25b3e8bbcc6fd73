/*
 * Ends the current user's leave. applyChange marks the user Available and deactivates status posts
 * straight away, and backgroundExecutor sends a DELETE and maps the reply to its success flag.
 * applyChangeOnBackground then either restores the status saved by applyChange or shows the
 * back-in-office message.
 */
package drataren.workmates.social.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.store.actions.UpdateCurrentUserStatusAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.store.OnlineRetryAction;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class DeleteCurrentLeaveStatusAction extends OnlineRetryAction<SocialStore.State, Boolean> {

    /**
     * Status from before the switch to Available; it is written in applyChange and read in
     * applyChangeOnBackground, so it relies on that order.
     */
    private LeaveStatusType _currentStatus;

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rx_2.delete(WebApiUrl.getEmployeeDeleteStatusUrl())
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        return result.isSuccess();
                    }
                });
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // Read before the Available update below, which would otherwise overwrite the value that
        // is restored on failure.
        _currentStatus = AuthenticationStore.getUser().leaveStatus;

        state.deactivateAllStatusPost();

        //set leave status as available in advance
        new UpdateCurrentUserStatusAction(LeaveStatusType.Available).start();
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, Boolean success) {

        // On failure the saved status is reapplied.
        if (!success) {
            new UpdateCurrentUserStatusAction(_currentStatus).start();
        } else {
            state.setLeaveMessageResId(R.string.You_are_now_back_in_office);
        }
    }
}
