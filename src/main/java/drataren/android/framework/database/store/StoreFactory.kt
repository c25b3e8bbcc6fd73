package drataren.android.framework.database.store

import java.lang.ref.WeakReference
import java.util.HashMap

import drataren.android.framework.function.IFunction0

object StoreFactory {
    private val lock = Any()
    /**
     * One entry per store class; a later register for the same key is ignored.
     */
    private val storeMap: HashMap<Class<*>, IStore<*>> = HashMap()

    //region Internal Class
    private class StrongStore<T : StoreBase<*>>(private val func: IFunction0<out T>) : IStore<T> {
        private var value: T? = null

        // Drops the instance after clearing it, so the next getStore builds a new one.
        override fun clear() {
            value?.clear()
            value = null
        }

        override fun getStore(): T? {
            if (value == null) {
                value = func.call()
            }
            return this.value
        }
    }

    /**
     * Held weakly. Once collected, getStore builds a new instance, which loads its state again.
     */
    private class WeakStore<T : StoreBase<*>>(private val func: IFunction0<out T>) : IStore<T> {
        private var refValue = WeakReference<T?>(null)

        override fun clear() {
            refValue.get()?.clear()
            refValue = WeakReference(null)
        }

        override fun getStore(): T? {
            var storeBase = refValue.get()
            if (storeBase == null) {
                storeBase = func.call()
                refValue = WeakReference(storeBase)
            }

            return storeBase
        }
    }

    private interface IStore<T : StoreBase<*>> {
        fun getStore(): T?
        fun clear()
    }
    //endregion

    //region Public Method
    fun clear() {
        // Clears every created store but keeps the registrations, so later lookups recreate them.
        synchronized(this.lock) {
            this.storeMap.forEach { (_, store) ->
                store.clear()
            }
        }
    }

    fun hasStore(): Boolean {
        return this.storeMap.count() > 0
    }

    fun <T : StoreBase<*>> getStore(key: Class<T>): T {
        synchronized(this.lock) {
            val store = this.storeMap[key]?.getStore()
            // Null when the key was never registered: callers declare the result non-null, as they
            // run once the stores are registered, and check it where they may run before.
            return uncheckedCast(store)
        }
    }

    /**
     * Weak by default, so an unreferenced store may be collected and rebuilt.
     */
    fun <T : StoreBase<*>> register(key: Class<T>, func: IFunction0<out T>, isWeak: Boolean = true) {
        synchronized(this.lock) {
            if (!this.storeMap.contains(key))
                this.storeMap[key] = if (isWeak) WeakStore(func) else StrongStore(func)
        }
    }
    //endregion

    // No null check is made on a result cast to a type parameter that may be null.
    @Suppress("UNCHECKED_CAST")
    private fun <R> uncheckedCast(value: Any?): R = value as R
}
