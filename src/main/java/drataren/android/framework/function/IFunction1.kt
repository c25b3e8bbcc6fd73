/*
 * Function mapping one argument of type T to a result R.
 */
package drataren.android.framework.function

fun interface IFunction1<T, R> {
    fun call(t: T): R
}
