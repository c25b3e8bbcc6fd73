/*
 * Function taking no arguments and returning a value of type R.
 */
package drataren.android.framework.function

fun interface IFunction0<R> {
    fun call(): R
}
