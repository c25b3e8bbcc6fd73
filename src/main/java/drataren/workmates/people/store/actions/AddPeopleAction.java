/*
 * Adds a batch of people to PeopleStore and records a reference id. When syncLast is set, it also
 * advances the store's last-updated time to the newest updatedOn in the batch and starts
 * UpdateCurrentUserAction for the signed-in user's own record. The referenceId constructor always
 * sets syncLast to true. The other constructor leaves referenceId null, and that null is still
 * passed to setRefId.
 */
package drataren.workmates.people.store.actions;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;

public class AddPeopleAction extends ActionBase<PeopleStore.State>
{
    private Collection<People> collection;
    private boolean syncLast;
    private String referenceId;

    public AddPeopleAction(Collection<People> collection, String referenceId)
    {
        this(collection, true);
        this.referenceId = referenceId;
    }

    public AddPeopleAction(Collection<People> collection, boolean syncLast)
    {
        this.collection = collection;
        this.syncLast = syncLast;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore()
    {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state)
    {
        state.addPeoples(collection);
        state.setRefId(this.referenceId);

        if(syncLast && collection != null)
        {
            // Keeps the later of the stored time and each updatedOn. Example: stored 10:00, batch
            // 09:00, 11:00, 10:30 gives 09:00 skipped, 11:00 taken, 10:30 skipped, result 11:00.
            // If the stored time is null, the first person's time is taken unconditionally.
            Date lastUpdatedTime = state.model().getLastUpdatedTime();

            for (People people: collection)
            {
                if(lastUpdatedTime != null && !people.updatedOn.after(lastUpdatedTime))
                    continue;
                lastUpdatedTime = people.updatedOn;
            }

            state.setLastUpdatedTime(lastUpdatedTime);
        }

        if(syncLast && collection != null)
        {
            // Starts one UpdateCurrentUserAction for each entry in the batch whose id equals the
            // signed-in user id.
            for (People p: collection) {
                if(p.getId().equals(AuthenticationStore.getUserId()))
                {
                    UpdateCurrentUserAction action = new UpdateCurrentUserAction(p);
                    action.start();
                }
            }
        }
    }
}
