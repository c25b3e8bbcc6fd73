/*
 * Action that makes an immediate change and then computes a result off the caller's thread to
 * apply later. start runs applyChange through the store at once and then dispatches. When
 * subscribed, executor resets the error count and runs the backgroundExecutor observable on the
 * ActionThreadPool executor. Each emitted result becomes a function, and the store runs it with
 * applyChangeOnBackground. On each failure, onError decides whether to retry after a sleep, pause,
 * or finish with the error.
 */
package drataren.android.redux.actions;

import drataren.android.redux.eventStore.ActionThreadPool;
import drataren.android.redux.stores.StoreBase;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public abstract class AsyncActionBase<S, R> extends ActionBase<S> {

    public enum ErrorDecision {
        RETRY, PAUSE, COMPLETE
    }

    /**
     * Milliseconds to wait before a retry, 30000 by default; zero or less retries at once.
     */
    protected int sleepForNextRetry = 30 * 1000;//30 second
    /**
     * Failures counted since the last subscribe; the pause sentinel is not counted.
     */
    private transient int _errorCount;

    protected abstract Observable<R> backgroundExecutor();

    protected abstract void applyChangeOnBackground(S state, R result);

    @Override
    public Subscription start() {
        StoreBase<S> store = getStore();
        if (store == null) {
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

        // applyChange runs through the store before the action is queued, so the immediate change
        // always comes first; the default applyChange here does nothing.
        store.applyChange((state) -> applyChange(state));
        return store.dispatch(this);

    }

    @Override
    protected final Observable<Action1<S>> executor() {
        return Observable.create(subscriber -> {
            // Reset on each new subscription. Retries within one run keep counting, but a paused
            // action that is resumed starts again from zero.
            _errorCount = 0;
            onExecute(subscriber);
        });
    }


    /**
     * this is a internal method, DO NOT call this method in application
     * @param subscriber -- receives the changes produced by {@link #backgroundExecutor()}
     */
    protected void onExecute(Subscriber<? super Action1<S>> subscriber) {
        // backgroundExecutor is called again on every attempt, so each retry gets a fresh
        // observable.
        onAsyncExecute(backgroundExecutor(), subscriber);
    }

    /**
     * this is a internal method, DO NOT call this method in application
     * @param executor -- this observable is subscribed on the action thread pool
     * @param subscriber -- this subscriber is from {@link #onExecute(Subscriber)} method
     */
    protected void onAsyncExecute(Observable<R> executor, Subscriber<? super Action1<S>> subscriber) {

        ActionThreadPool.threadPoolExecutor.execute(() -> {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // A null observable or an already cancelled subscriber ends the attempt here without
            // signalling the subscriber.
            if (executor == null || subscriber.isUnsubscribed()) {
                return;
            }

            executor.subscribe(new Subscriber<R>() {
                @Override
                public void onCompleted() {
                    subscriber.onCompleted();
                    AsyncActionBase.this.onCompleted();
                }

                @Override
                public void onError(Throwable throwable) {
                    // The work itself raised a pause. The hook sees the current count, not raised,
                    // and the sentinel goes on to the dispatcher, which keeps the item queued.
                    if (Dispatcher.PAUSE_EXCEPTION == throwable) {
                        //PAUSE_EXCEPTION is a internal exception
                        //Pause this action
                        AsyncActionBase.this.onError(throwable, _errorCount);
                        subscriber.onError(throwable);
                        return;
                    }
                    // Counts start at 1, so the third consecutive failure is reported with
                    // retryCount 3.
                    ErrorDecision decision = AsyncActionBase.this.onError(throwable, ++_errorCount);
                    // A null decision falls to the last branch and pauses, the same as PAUSE.
                    if (decision == ErrorDecision.COMPLETE) {
                        subscriber.onError(throwable);
                    } else if (decision == ErrorDecision.RETRY) {
                        if (sleepForNextRetry > 0) {
                            try {
                                // The sleep blocks the pool thread; an interrupt is only printed,
                                // and the retry goes ahead at once.
                                Thread.sleep(sleepForNextRetry);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Retries reuse the same subscriber, so the dispatcher sees one run
                        // however many attempts it takes.
                        onExecute(subscriber);
                    } else {
                        //throw Dispatcher.PAUSE_EXCEPTION will cause this action to be paused
                        subscriber.onError(Dispatcher.PAUSE_EXCEPTION);
                    }
                }

                @Override
                public void onNext(R r) {
                    subscriber.onNext(new Action1<S>() {
                        @Override
                        public void call(S s) {
                            // Cancellation is checked when the store applies the change, not when
                            // the result arrives, so a cancel in between drops the result.
                            if (!isCancel) {
                                applyChangeOnBackground(s, r);
                            }
                        }
                    });
                }
            });
        });

    }

    /**
     * Hook run right after the subscriber completes, on the thread where the background observable
     * completed.
     */
    protected void onCompleted() {
    }

    /**
     * By default the action gives up on the first failure; override to return RETRY or PAUSE based
     * on retryCount.
     */
    protected ErrorDecision onError(Throwable ex, int retryCount) {
        return ErrorDecision.COMPLETE;
    }

    @Override
    protected void applyChange(S state) {

    }
}
