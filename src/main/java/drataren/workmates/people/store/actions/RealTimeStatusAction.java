/*
 * Applies a pushed leave status for one employee to PeopleStore. The status string is parsed into
 * a LeaveStatusType first. Only when the person exists and the status really differs does it set
 * the status and lastChanged, write the person back and start UpdateCurrentUserAction with that
 * person. An unknown employee or an unparseable status leaves the state untouched.
 */
package drataren.workmates.people.store.actions;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class RealTimeStatusAction extends ActionBase<PeopleStore.State>
{
    protected final String employeeId;
    protected final String status;

    public RealTimeStatusAction(String employeeId, String status)
    {
        this.employeeId = employeeId;
        this.status = status;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore()
    {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state)
    {
        People people = state.model().getPeopleById(employeeId);
        // An empty status means Available. Any other value must match a LeaveStatusType constant
        // name exactly, or the update is ignored.
        LeaveStatusType newstatus;
        try
        {
            newstatus = StringHelper.isEmpty(status)?
                    LeaveStatusType.Available: LeaveStatusType.valueOf(status);
        }
        catch (IllegalArgumentException e)
        {
            return;
        }

        // An unchanged status means no write and no UpdateCurrentUserAction, so repeated pushes of
        // the same status have no effect.
        if(people == null || people.leaveStatus == newstatus) return;

        people.leaveStatus = newstatus;
        // lastChanged is the device's local time when the update is received.
        people.lastChanged = new Date();
        state.updatePeople(people);

        UpdateCurrentUserAction action = new UpdateCurrentUserAction(people);
        action.start();
    }
}
