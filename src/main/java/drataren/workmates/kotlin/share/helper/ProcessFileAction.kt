/*
 * Lets a File action accept Any?; a non-File, non-null value makes the cast throw
 * ClassCastException.
 */
package drataren.workmates.kotlin.share.helper

import java.io.File

import drataren.android.framework.function.IAction1

class ProcessFileAction(private val action: IAction1<File?>) : IAction1<Any?> {
    override fun call(t: Any?) {
        action.call(t as File?)
    }
}
