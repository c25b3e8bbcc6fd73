/*
 * Base for a synchronous change to store state S. start passes the action to store.dispatch.
 * executor emits a single function; when the store calls it with the state, it runs applyChange
 * and then completes.
 */
package drataren.android.redux.actions;

import drataren.android.redux.stores.StoreBase;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public abstract class ActionBase<S> {

    protected abstract StoreBase<S> getStore();
    protected abstract void applyChange(S state);

    /**
     * Set by cancel. This class never reads it; AsyncActionBase checks it before applying a
     * background result.
     */
    protected boolean isCancel;

    public void cancel() {
        isCancel = true;
    }

    /**
     * Dispatches this action to its store.
     */
    public Subscription start() {
        StoreBase<S> store = getStore();
        if (store != null) {
            return store.dispatch(this);
        }

        // With no store, the returned subscription already reports unsubscribed, and its
        // unsubscribe does nothing.
        return new Subscription() {
            @Override
            public boolean isUnsubscribed() {
                return true;
            }

            @Override
            public void unsubscribe() {

            }
        };
    }

    /**
     * this is a internal method, DO NOT call this method in application
     */
    protected Observable<Action1<S>> executor() {
        return Observable.create(new Observable.OnSubscribe<Action1<S>>() {
            @Override
            public void call(Subscriber<? super Action1<S>> subscriber) {
                subscriber.onNext(new Action1<S>() {
                    @Override
                    public void call(S state) {
                        applyChange(state);
                        // Completion waits until the store has run the emitted function, so the
                        // action counts as running until its change is applied.
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

}
