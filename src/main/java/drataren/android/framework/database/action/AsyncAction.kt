/*
 * Action whose result comes from an Observable running on a background thread. apply(data) turns
 * each emitted value into a store change. Rule hooks order the action against pending ones, and
 * onError together with delayRetry decides between retrying and removal.
 */
package drataren.android.framework.database.action

import io.reactivex.Observable
import drataren.android.framework.database.Dispatcher
import drataren.android.framework.database.store.IState

abstract class AsyncAction<S : IState, R>(private val isChanged: Boolean = false) : ActionBase<S>() {
    override fun dispatch() {
        Dispatcher.INSTANCE.dispatchAsync(this)
    }

    /**
     * The synchronous change is applied at dispatch only when isChanged is set.
     */
    final override fun apply() {
        if (isChanged)
            super.apply()
    }

    fun execute(): Observable<R>? {
        return executeAsync()
    }

    protected abstract fun executeAsync(): Observable<R>?

    protected abstract fun applyAsyncChanged(state: S?, updated: R?): S?

    @Suppress("UNCHECKED_CAST")
    fun apply(data: Any?) {
        s?.applyChanged { applyAsyncChanged(it, data as R?) }
    }

    /**
     * True makes dispatching this action cancel the pending action passed in.
     */
    open fun cancelBefore(before: ActionBase<*>): Boolean = false

    /**
     * Called on a pending action; returning true drops the newly dispatched one.
     */
    open fun cancelAfter(after: ActionBase<*>): Boolean = false

    /**
     * Called on a pending action; returning true makes the new one wait for it.
     */
    open fun sequence(action: ActionBase<*>): Boolean = false

    open fun onError(throwable: Throwable): ActionType {
        return ActionType.ERROR
    }

    open fun delayRetry(): Long = 5000
}
