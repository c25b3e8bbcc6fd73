/*
 * Fetches the signed-in user's current leave status. When it differs from the cached People entry,
 * it writes the new status to PeopleStore and passes the updated user on through
 * UpdateCurrentUserAction.
 */
package drataren.workmates.social.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.LeaveStatusAPIModel;

import rx.Observable;

public class SyncPeopleStatusAction extends AsyncActionBase<PeopleStore.State, LeaveStatusAPIModel> {
    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected Observable<LeaveStatusAPIModel> backgroundExecutor() {
        return NetworkHelper.rx_2.get(LeaveStatusAPIModel.class,
                WebApiUrl.getEmployeeCurrentStatusUrl(AuthenticationStore.getUserId()), new LeaveStatusAPIModel());
    }

    @Override
    protected void applyChangeOnBackground(PeopleStore.State state, LeaveStatusAPIModel result) {
        People user = state.model().getPeopleById(AuthenticationStore.getUserId());
        // If the user is missing from PeopleStore or the status is unchanged, both stores are left
        // alone and no update action is started.
        if (user != null && user.leaveStatus != result.status) {
            user.leaveStatus = result.status;
            state.updatePeople(user);

            new UpdateCurrentUserAction(user).start();
        }
    }
}
