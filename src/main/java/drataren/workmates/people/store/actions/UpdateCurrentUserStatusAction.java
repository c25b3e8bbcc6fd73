/*
 * Sets the signed-in user's leave status in the people store and mirrors the changed entry to the
 * account side. The entry is looked up by the current user id. If it is absent, nothing changes
 * and no follow-up action starts.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class UpdateCurrentUserStatusAction extends ActionBase<PeopleStore.State> {

    private LeaveStatusType _status;

    public UpdateCurrentUserStatusAction(LeaveStatusType status) {
        this._status = status;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        People people = state.model().getPeopleById(AuthenticationStore.getUserId());
        if (people == null) return;
        people.leaveStatus = _status;
        // The current time-off request is dropped along with the status change, and the forced
        // update writes the modified object back to the store.
        people.currentTimeOffLeaveRequest = null;
        state.forceUpdatePeople(people);

        // The account-side update receives the same object just written to the store.
        new UpdateCurrentUserAction(people).start();
    }
}
