/*
 * Callback with no arguments and no result, usable as a Kotlin lambda.
 */
package drataren.android.framework.function

fun interface IAction0 {
    fun call()
}
