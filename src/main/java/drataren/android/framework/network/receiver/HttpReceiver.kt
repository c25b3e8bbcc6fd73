/*
 * Reads an HttpURLConnection response into a typed HttpResult. receive records the status code,
 * picks the body or error stream, unwraps gzip, and then hands the stream to the subclass's
 * getData. The stream is closed afterwards, and a failure to close it is only logged.
 */
package drataren.android.framework.network.receiver

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.zip.GZIPInputStream

import drataren.android.framework.helper.LogHelper

abstract class HttpReceiver<R> {

    /**
     * Created once per receiver, so each call to receive overwrites this same result object.
     */
    var result: HttpResult<R>

    init {
        result = HttpResult()
    }

    @Throws(IOException::class)
    fun receive(connection: HttpURLConnection): HttpResult<R> {
        var inputStream: InputStream? = null
        try {
            result.code = connection.responseCode
            inputStream = if (result.isSuccess) connection.inputStream else connection.errorStream
            // gzip
            if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                inputStream = inputStream?.let { GZIPInputStream(it) }
            }
            result.data = inputStream?.let { getData(it) }
            return result
        } finally {
            try {
                inputStream?.close()
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
    }

    @Throws(IOException::class)
    protected abstract fun getData(inputStream: InputStream): R
}
