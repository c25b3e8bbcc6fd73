/*
 * Adapts Kotlin lambdas to the framework's single-method interfaces IAction0 to IAction3,
 * IFunction0 and IFunction1. Each builder returns an anonymous object whose call passes its
 * arguments straight to the lambda, and returns the lambda's result for the function types.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.android.framework.function.IAction3
import drataren.android.framework.function.IFunction0
import drataren.android.framework.function.IFunction1

/**
 * The action builders are inline, so block must be crossinline: it runs inside another object's
 * method, where a non-local return from the caller is impossible.
 */
inline fun action0(crossinline block: () -> Unit): IAction0 {
    return object: IAction0 {
        override fun call() {
            block()
        }
    }
}

inline fun <T> action1(crossinline block: (T) -> Unit): IAction1<T> {
    return object: IAction1<T> {
        override fun call(param: T) {
            block(param)
        }
    }
}

inline fun <T1, T2> action2(crossinline block: (T1, T2) -> Unit): IAction2<T1, T2> {
    return object: IAction2<T1, T2> {
        override fun call(param1: T1, param2: T2) {
            block(param1, param2)
        }
    }
}

inline fun <T1, T2, T3> action3(crossinline block: (T1, T2, T3) -> Unit): IAction3<T1, T2, T3> {
    return object: IAction3<T1, T2, T3> {
        override fun call(param1: T1, param2: T2, param3: T3) {
            block(param1, param2, param3)
        }
    }
}

/**
 * Unlike the actions, the function builders are not inline, so block is an ordinary lambda object
 * captured by the returned instance.
 */
fun <R> function0(block: () -> R): IFunction0<R> {
    return object: IFunction0<R> {
        override fun call(): R {
            return block()
        }
    }
}

fun <T, R> function1(block: (T) -> R): IFunction1<T, R> {
    return object: IFunction1<T, R> {
        override fun call(param: T): R {
            return block(param)
        }
    }
}
