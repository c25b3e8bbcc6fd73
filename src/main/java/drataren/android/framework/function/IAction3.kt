/*
 * Callback taking three typed arguments and returning nothing.
 */
package drataren.android.framework.function

fun interface IAction3<T1, T2, T3> {
    fun call(t1: T1, t2: T2, t3: T3)
}
