/*
 * Saves an HTTP response body to a file via FileHelper.saveFile in the given directory and name,
 * returning that file.
 */
package drataren.android.framework.network.receiver

import java.io.File
import java.io.InputStream

import drataren.android.framework.helper.FileHelper

class FileReceiver(private val directory: String?, private val fileName: String)
    : HttpReceiver<File?>() {

    override fun getData(inputStream: InputStream): File? {
        return FileHelper.saveFile(directory, fileName, inputStream)
    }
}
