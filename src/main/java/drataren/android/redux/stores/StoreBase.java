/*
 * Holds a state object together with a readiness flag, a dispatcher, and a queue of reducer tasks.
 * applyChange enqueues a task that reads the current value of obsReady once and mutates state only
 * if that value is true. Because obsReady is a BehaviorSubject, first() waits for a value if none
 * has been pushed yet. After clear pushes false, first() returns false at once, so the change is
 * skipped. saveState writes only when the store is ready and the subclass reports a change.
 */
package drataren.android.redux.stores;

import java.util.Date;
import java.util.Objects;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.actions.Dispatcher;
import drataren.android.redux.rules.Rule;
import drataren.android.utils.queueTask.QueueTask;
import drataren.android.utils.queueTask.TaskItem;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public abstract class StoreBase<S> {

    protected S state;
    private final QueueTask<TaskItem> _reducer = new QueueTask<>();
    private Date _lastChanged = new Date();

    protected BehaviorSubject<Boolean> obsReady = BehaviorSubject.create();

    /**
     * The dispatcher is built with the rules from createDispatchingRules. By default that method
     * returns null.
     */
    final protected Dispatcher<S> dispatcher = new Dispatcher<S>(this) {
        @Override
        protected Rule[] createRules() {
            return StoreBase.this.createDispatchingRules();
        }
    };

    /**
     * The initialization when lauching app.
     *
     * @param ready The final step for notify ready state to store.
     */
    abstract protected void initState(Action0 ready);

    abstract protected boolean hasChanged(Date _lastChanged);

    abstract protected void onSaveState();

    protected void saveState() {

        // Objects.equals also covers the case where no value has been pushed yet and the value is
        // null, so a store that never became ready never saves.
        if (!Objects.equals(obsReady.getValue(), true))
            return;

        if (!hasChanged(_lastChanged)) {
            return;
        }

        // The timestamp moves forward only when a save actually happens.
        _lastChanged = new Date();

        onSaveState();
    }

    protected void onClear() {
    }

    final protected void clear() {
        // Readiness is set to false first, so any reducer task that runs afterwards sees false and
        // leaves state untouched.
        obsReady.onNext(false);
        this.dispatcher.clear();
        this._reducer.clear();
        onClear();
    }

    public void applyChange(final Action1<S> action) {

        _reducer.add(new TaskItem() {
            @Override
            public Observable<Boolean> execute() {

                // first() takes a single readiness value, so the task's observable emits once and
                // completes.
                return StoreBase.this.obsReady.first().doOnNext(b -> {
                    if (b)
                        action.call(StoreBase.this.state);
                });
            }
        });
    }

    public Subscription dispatch(ActionBase<S> mutator) {
        return this.dispatcher.dispatch(mutator);
    }

    public void stop() {

        this.dispatcher.stop();
    }

    public void resume() {
        this.dispatcher.resume();
    }

    //////////-----------------RULES--------------------

    /**
     * return the set of rules which have the responsibility for dispatching process.
     **/
    protected Rule[] createDispatchingRules() {
        return null;
    }
}
