/*
 * Base of every action. start checks isValid, looks up the store, and dispatches only when a store
 * is found. apply hands applyChanged to the store; the default applyChanged returns null.
 */
package drataren.android.framework.database.action

import drataren.android.framework.database.Dispatcher
import drataren.android.framework.database.store.IState
import drataren.android.framework.database.store.StoreBase

abstract class ActionBase<S : IState> {
    /**
     * The store reference lives in a JVM transient field, so serialization skips it.
     */
    @Transient
    protected var s: StoreBase<S>? = null
    fun start() {
        if (!isValid()) return
        s = getStore()
        if (s != null)
            dispatch()
    }

    protected abstract fun getStore(): StoreBase<S>?

    protected open fun isValid() = true

    protected open fun dispatch() {
        Dispatcher.INSTANCE.dispatch(this)
    }

    internal open fun apply() {
        s?.applyChanged { applyChanged(it) }
    }

    protected open fun applyChanged(state: S?): S? {
        return null
    }

    /**
     * Returning false keeps this action off actionSubject.
     */
    open fun handleEvent(): Boolean = true
}
