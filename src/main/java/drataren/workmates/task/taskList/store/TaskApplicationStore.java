/*
 * Store that keeps the list of application types and publishes each update through a
 * BehaviorSubject. Subscribers to appSource get the latest list as soon as they subscribe, then
 * every later one. State.updateApplications both replaces the list and emits it.
 */
package drataren.workmates.task.taskList.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.workmates.task.taskList.action.SyncTaskApplicationAction;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class TaskApplicationStore  extends FileStoreBase<TaskApplicationStore.State> {
    public class State {
        protected List<ApplicationType> appTypes = new ArrayList<>();

        /**
         * Keeps the given list by reference and emits it; the initial empty list is never emitted,
         * so subscribers see nothing until the first call.
         */
        public void updateApplications(List<ApplicationType> appTypes) {
            this.appTypes = appTypes;
            _appSource.onNext(this.appTypes);
        }
    }

    private BehaviorSubject<List<ApplicationType>> _appSource;
    /**
     * Assigning _appSource inside this initializer ties the public read-only view to the private
     * subject that updateApplications feeds.
     */
    public final Observable<List<ApplicationType>> appSource = (_appSource = BehaviorSubject.create()).asObservable();

    @Override
    protected void onInitState(Object savedState, Action0 callback) {
        // Ignores savedState, starts from a fresh empty State, then signals completion through the
        // callback.
        state = new State();
        callback.call();
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[] {
                new CancelDispatchingRule(SyncTaskApplicationAction.class)
        };
    }

    @Override
    protected Object onSave() {
        return new Object[] {
                dispatcher.getSerializableActions()
        };
    }

    @Override
    protected boolean hasChanged(Date prevDate) {
        // Always reports no change, whatever prevDate is.
        return false;
    }
}
