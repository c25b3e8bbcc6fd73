package drataren.android.framework.function

/**
 * Supplier that takes no arguments and returns a value of type R.
 */
interface IFunction0<R> {
    fun call(): R
}
