package drataren.android.redux.actions;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Action base when state model need waiting ready to apply change.
 * Using this class for state model need check readiness. For instance: state model have callback or rxbus.
 *
 * @param <S> StateBase class type.
 * @param <M> StateBase.Model class type of S.
 * @param <R> Result parameter which is the backgroundExecutor return.
 */
public abstract class ReadyStateAsyncActionBase<S extends ReadyState<M>, M, R> extends AsyncActionBase<S, R> {
    protected abstract Observable<R> backgroundExecutor(M model);
    /**
     * Sealed no-arg overload that always returns null; subclasses implement the model-taking
     * overload instead.
     */
    final protected Observable<R> backgroundExecutor(){return null;}

    @Override
    protected void onExecute(final Subscriber<? super Action1<S>> subscriber) {
        // The work is deferred into the emitted Action1, so the model is read from the state it is
        // called with, not when execute runs.
        subscriber.onNext(new Action1<S>() {
            @Override
            public void call(S s) {
                onAsyncExecute(backgroundExecutor(s.model), subscriber);
            }
        });
    }
}
