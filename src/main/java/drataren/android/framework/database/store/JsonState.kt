/*
 * Makes clone public and offers cloneState, an unchecked cast of that shallow copy to T.
 */
package drataren.android.framework.database.store

open class JsonState<T> : IJsonState, Cloneable {
    @Suppress("unchecked_cast")
    public override fun clone(): Any {
        return super.clone()
    }

    fun cloneState(): T {
        return clone() as T
    }
}
