/*
 * Wraps receiver-style Kotlin lambdas as IFunction1 or IFunction2 objects, so a block written with
 * its first argument as this can be passed where these interfaces are expected.
 */
package drataren.android.framework.function

inline fun <T, R> function1(crossinline block: T.() -> R): IFunction1<T, R> {
    return object : IFunction1<T, R> {
        override fun call(t: T): R {
            // Runs the block with t as its receiver.
            return block(t)
        }
    }
}
inline fun <T1, T2, R> function2(crossinline block: T1.(T2) -> R): IFunction2<T1, T2, R> {
    return object : IFunction2<T1, T2, R> {
        override fun call(t1: T1, t2: T2): R {
            return block(t1, t2)
        }
    }
}
