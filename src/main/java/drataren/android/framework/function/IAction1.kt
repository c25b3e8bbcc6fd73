/*
 * Callback taking one argument of type T and returning nothing.
 */
package drataren.android.framework.function

fun interface IAction1<T> {
    fun call(t: T)
}
