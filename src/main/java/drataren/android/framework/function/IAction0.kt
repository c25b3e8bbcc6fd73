package drataren.android.framework.function

/**
 * Callback with no arguments and no result.
 */
interface IAction0 {
    fun call()
}
