/*
 * Reads a response stream fully as UTF-8 text into one String.
 */
package drataren.android.framework.network.receiver

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import drataren.android.framework.helper.LogHelper

class StringReceiver : HttpReceiver<String>() {
    @Throws(IOException::class)
    override fun getData(inputStream: InputStream): String {
        var reader: BufferedReader? = null
        try {
            val sb = StringBuilder()
            reader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
            val buffer = CharArray(1024)
            // Reads in 1024-char chunks until read returns -1 at end of stream, so an empty body
            // yields an empty string.
            var len = reader.read(buffer)
            while (len > 0) {
                sb.append(buffer, 0, len)
                len = reader.read(buffer)
            }
            return sb.toString()
        } finally {
            try {
                reader?.close()
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
    }
}
