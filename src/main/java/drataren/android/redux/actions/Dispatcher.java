/*
 * Per-store queue that runs actions, applies the state functions they emit, and orders them by
 * dependencies. dispatch wraps an action in an ExecutingAction and lets the rules inspect it or
 * link it to queued items. It then queues the item and starts a pass, which starts every queued
 * item that has no pending previous ids and is not already running. Each item runs on a new Rx
 * thread, and its emitted functions go to store.applyChange. When an item ends, it leaves the
 * queue and the items that waited on it may start. A paused item stays queued but idle until a
 * later pass or release picks it up.
 */
package drataren.android.redux.actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.StoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.thread.RunnableBackGround;
import drataren.android.utils.thread.ThreadHelper;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Dispatcher<S> {
    /**
     * Guards the queue, the running set, the rules and isExecuting.
     */
    protected final Object lock = new Object();
    /**
     * Every queued item, running or waiting, in dispatch order. An item leaves when it completes
     * or fails, not when it pauses.
     */
    protected final ActionList allItems = new ActionList();
    /**
     * Items started and not yet finished. Adding to this set is how a pass claims an item, so add
     * returning false means the item is already running.
     */
    protected HashSet<ExecutingAction> executingItems = new HashSet<>();
    protected final StoreBase<S> store;
    /**
     * Built once by createRules on the first dispatch; null until then.
     */
    protected Rule[] rules;

    /**
     * True while a pass loop runs, so another resume returns instead of starting a parallel loop.
     */
    protected boolean isExecuting;
    /**
     * Set by stop. The pass loop checks it and stops starting items, and the next resume or
     * dispatch clears it.
     */
    protected boolean isStopping;

    /**
     * Shared sentinel compared by identity: an action that errors with it is paused, not failed.
     */
    public static final Exception PAUSE_EXCEPTION = new Exception();

    public Dispatcher(StoreBase<S> store) {
        this.store = store;
    }

    public Subscription dispatch(ActionBase<S> action){
        ExecutingAction item = new ExecutingAction(action);

        // On the main thread, the work is handed to ThreadHelper.start. The subscription is
        // returned at once in both cases, so a caller can cancel before the item is queued.
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    executeDispatch(item);
                }
            });
        } else {
            executeDispatch(item);
        }
        return item.subscription;
    }

    /**
     * Starts a pass again after stop or for paused items, with the same main-thread hand-off as
     * dispatch.
     */
    public void resume(){
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    executeResume();
                }
            });
        } else {
            executeResume();
        }
    }
    /**
     * Puts previously saved items, such as those from getSerializableActions, back into the queue
     * and then starts a pass.
     */
    public void resume(final Collection<ExecutingAction> items){
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    executeResume(items);
                }
            });
        } else {
            executeResume(items);
        }
    }

    /**
     * Only prevents new starts from passes. Running items carry on, and their completion still
     * starts the items that wait on them.
     */
    public void stop(){
        isStopping = true;
    }

    public void clear(){
        // Running actions leave allItems too, so they are not started a second time. Queued
        // actions stay in allItems and can start on the next pass.
        synchronized (lock) {
            if (!executingItems.isEmpty()) {
                allItems.removeAll(executingItems);
                executingItems.clear();
            }
        }
    }

    /**
     * Snapshot, taken under the lock, of queued items whose action class implements Serializable;
     * both running and waiting items qualify.
     */
    public Collection<ExecutingAction> getSerializableActions(){
        synchronized (lock) {
            ArrayList<ExecutingAction> copy = new ArrayList<>(allItems.size());
            for(ExecutingAction action: allItems){
                if(Serializable.class.isAssignableFrom(action.action.getClass())){
                    copy.add(action);
                }
            }
            return copy;
        }
    }

    public boolean isEmpty(){
        return allItems.isEmpty();
    }

    /**
     * True when the queue changed after since, or when since is null.
     */
    public boolean hasChanged(Date since) {
        return allItems.hasChange(since);
    }

    protected void executeDispatch(ExecutingAction item) {
        // The id must exist before rules run and before the item enters any list, because equality
        // and hashing use it.
        item.generateId();
        processRules(item);

        // A rule may cancel the item, in which case it is dropped and never queued.
        if (!item.subscription.isUnsubscribed()) {
            synchronized (lock) {
                allItems.add(item);
            }
        }

        executeResume();
    }

    protected void executeResume() {
        synchronized (lock) {
            // Any resume, including the one inside dispatch, clears a previous stop.
            isStopping = false;
            // Only one loop runs at a time; items queued in the meantime are picked up by that
            // loop's next round.
            if (isExecuting) return;
            isExecuting = true;
        }
        executeRecursive();
    }

    protected void executeResume(Collection<ExecutingAction> items) {
        if (!CollectionHelper.isEmpty(items)) {
            synchronized (lock) {
                allItems.addAll(items);
            }
        }
        executeResume();

    }

    protected void processRules(ExecutingAction item) {
        synchronized (lock) {
            if (rules == null) {
                Rule[] items = createRules();
                // A null from createRules is stored as an empty array, so createRules is not
                // called again.
                rules = items == null ? new Rule[0]: items;
            }

            for (Rule rule : rules) {
                // Stops as soon as a rule cancels the item.
                if (item.subscription.isUnsubscribed()) return;
                rule.execute(item, allItems);
            }
        }
    }

    /**
     * Subclasses return the rules applied to each dispatched item; there are none by default.
     */
    protected Rule[] createRules() {
        return new Rule[0];
    }

    /**
     * Each round claims every ready item under the lock, starts them outside it, then recurses. It
     * ends when a round finds nothing new to start or when stopped, and clears isExecuting in both
     * cases.
     */
    protected void executeRecursive() {
        List<ExecutingAction> newExecutingItems = new ArrayList<>();
        synchronized (lock) {
            if (isStopping) {
                isExecuting = false;
                return;
            }

            for (ExecutingAction item : allItems) {
                // Ready means no pending previous ids. executingItems.add both filters and claims,
                // so an item that is already running is skipped.
                if (CollectionHelper.isEmpty(item.previousIds) && executingItems.add(item)) {
                    newExecutingItems.add(item);
                }
            }

            if (newExecutingItems.size() == 0) {
                isExecuting = false;
                return;
            }
        }

        // executeItem only subscribes and the work runs on its own thread, so this loop does not
        // wait for items to finish.
        while (newExecutingItems.size() > 0) {
            ExecutingAction item = newExecutingItems.remove(0);
            executeItem(item);
        }
        // Example: A and B are queued and B waits on A. Round one starts A; round two finds
        // nothing new and ends. B is started from executeNextItem when A completes.
        executeRecursive();
    }

    protected void executeItem(ExecutingAction item) {
        // Emitted functions are applied to the store as they arrive, on the thread the action
        // emits from.
        item.<Action1>execute()
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Action1>() {
                    @Override
                    public void onCompleted() {
                        ActionEvent.sendCompletedEvent(item.action);
                        executeNextItem(item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A paused item leaves the running set but stays queued, so a later pass
                        // or release starts it again; no event is sent.
                        if (PAUSE_EXCEPTION.equals(e)) {
                            //this action is paused
                            synchronized (lock) {
                                executingItems.remove(item);
                            }

                        } else {
                            // A failure counts as finished: the error event is sent, and waiting
                            // items are released just as on completion.
                            ActionEvent.sendErrorEvent(item.action, e);
                            executeNextItem(item);
                        }
                    }

                    @Override
                    public void onNext(Action1 action) {
                        store.applyChange(action);
                    }
                });

    }

    /**
     * Without hasNextIds nothing waits on this item, so the queue is not scanned and nothing new
     * starts here.
     */
    protected void executeNextItem(ExecutingAction completedItem) {
        List<ExecutingAction> newExecutingItems = new ArrayList<>();
        synchronized (lock) {
            allItems.remove(completedItem);
            executingItems.remove(completedItem);

            //remove completedItem from the previous ids of waiting items and start the ones that are ready
            if (completedItem.hasNextIds) {
                // The scan also starts any other ready item that is not running, including a
                // paused one.
                for (ExecutingAction item : allItems) {
                    if (item.previousIds != null) {
                        item.previousIds.remove(completedItem.id);
                    }
                    if (CollectionHelper.isEmpty(item.previousIds) && executingItems.add(item)) {
                        newExecutingItems.add(item);
                    }
                }
            }
        }
        while (newExecutingItems.size() > 0) {
            ExecutingAction nextItem = newExecutingItems.remove(0);
            executeItem(nextItem);
        }
    }

    private class ActionList extends ArrayList<ExecutingAction> {
        /**
         * Stays at epoch 0 until the first change, so before any change hasChange is true only for
         * a null since or one before the epoch.
         */
        private final Date _lastChanged = new Date(0);
        @Override
        public boolean add(ExecutingAction element) {
            // The time is marked only when the list actually changed; _markChanged always returns
            // true, so the result passes through unchanged.
            return super.add(element) && _markChanged();
        }

        @Override
        public void add(int index, ExecutingAction element) {
            // The time is marked before the insert here, unlike the other overrides.
            _markChanged();
            super.add(index, element);
        }

        @Override
        public boolean addAll(Collection<? extends ExecutingAction> collection) {
            return super.addAll(collection) && _markChanged();
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            return super.removeAll(collection) && _markChanged();
        }

        @Override
        public boolean remove(Object o) {
            return super.remove(o) && _markChanged();
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            _markChanged();
            super.removeRange(fromIndex, toIndex);
        }

        private boolean _markChanged(){
            _lastChanged.setTime(System.currentTimeMillis());
            return true;
        }

        public boolean hasChange(Date since){
            // after is strict, so a change in the same millisecond as since reports no change.
            return since == null || _lastChanged.after(since);
        }
    }
}
