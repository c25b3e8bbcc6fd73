/*
 * Action that saves the received stream as the given name in dir and stores what
 * FileHelper.saveFile returns in the shared reference.
 */
package drataren.workmates.kotlin.share.helper

import java.io.InputStream

import kotlin.jvm.internal.Ref

import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.FileHelper

class SaveFileAction(private val file: Ref.ObjectRef<Any?>, private val dir: String,private val name: String) :
    IAction1<Any?> {
    override fun call(t: Any?) {
        // An argument that is neither null nor an InputStream makes this cast throw.
        file.element =  FileHelper.saveFile(dir, name, t  as InputStream?)
    }
}
