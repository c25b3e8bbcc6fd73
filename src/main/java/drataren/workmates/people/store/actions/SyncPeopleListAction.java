/*
 * Applies a synced list of people to the people store: it records the newest update time among
 * them, merges them in, and passes the signed-in user's own entry to the account side. Building
 * the action starts a field sync at once, before the action itself runs. Both the success path and
 * the error path clear the store's loading flag by dispatching a separate action.
 */
package drataren.workmates.people.store.actions;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.setting.store.actions.SyncFieldAction;

import rx.Observable;

public class SyncPeopleListAction extends ReadyStateAsyncActionBase<PeopleStore.State, PeopleStore.Model, Collection<People>> {
    public SyncPeopleListAction() {
        // The no-argument form passes true as the forced-load flag for the field sync.
        new SyncFieldAction(true).start();
    }

    public SyncPeopleListAction(boolean forcedLoad) {
        new SyncFieldAction(forcedLoad).start();
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected Observable<Collection<People>> backgroundExecutor(PeopleStore.Model oldState) {
        return null;
    }

    @Override
    protected void applyChangeOnBackground(PeopleStore.State state, Collection<People> peoples) {
        // Loading is cleared before the empty check, so a null or empty result still ends the
        // loading state.
        new UpdateLoadingAction(false).start();
        if (CollectionHelper.isEmpty(peoples)) return;

        // Starting from the epoch lets any real timestamp win; for items updated at t1 and t2 with
        // t1 before t2, the loop leaves t2 as the sync time.
        Date lastSyncTime = new Date(0);
        for (People people : peoples) {
            if (people.updatedOn.after(lastSyncTime)) {
                lastSyncTime = people.updatedOn;
            }
        }

        state.setLastUpdatedTime(lastSyncTime);
        state.addPeoples(peoples);

        // update the current user from the synced list
        for (People people : peoples) {
            // Every entry whose id matches the signed-in user id starts an account update, so a
            // duplicate entry would start it more than once.
            if (people.getId().equals(AuthenticationStore.getUserId())) {
                new UpdateCurrentUserAction(people).start();
            }
        }
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable e, int retryCount) {
        // Loading is cleared on failure too, and the retry decision is left to the base class.
        new UpdateLoadingAction(false).start();
        return super.onError(e, retryCount);
    }
}
