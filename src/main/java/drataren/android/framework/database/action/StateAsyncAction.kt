/*
 * Feeds the store's first emitted state to executeAsync(s). A null result becomes an empty
 * Observable, which completes without emitting.
 */
package drataren.android.framework.database.action

import io.reactivex.Observable
import drataren.android.framework.database.store.IState

abstract class StateAsyncAction<S : IState, R>(isChanged: Boolean = false) : AsyncAction<S, R>(isChanged) {

    /**
     * Without a store this returns null, and ExecutingAction then cancels the action.
     */
    final override fun executeAsync() = s?.obsState()?.take(1)?.flatMap { s -> executeAsync(s) ?: Observable.empty() }

    abstract fun executeAsync(s: S?): Observable<R>?
}
