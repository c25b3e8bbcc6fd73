/*
 * Function mapping two arguments to a result R, lambda-convertible.
 */
package drataren.android.framework.function

fun interface IFunction2<T1, T2, R> {
    fun call(t1: T1, t2: T2): R
}
