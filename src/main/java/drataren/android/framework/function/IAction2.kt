/*
 * Callback taking two typed arguments and returning nothing.
 */
package drataren.android.framework.function

fun interface IAction2<T1, T2> {
    fun call(t1: T1, t2: T2)
}
