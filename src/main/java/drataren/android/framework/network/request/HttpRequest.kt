package drataren.android.framework.network.request

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

import drataren.android.framework.network.receiver.HttpReceiver
import drataren.android.framework.network.receiver.HttpResult
import drataren.android.network.utilities.SSLFactoryHelper

/**
 * Opens an HttpURLConnection with the method and headers, writes the body (UTF-8) when one is set,
 * and hands the connection to the receiver. Headers with a null value are not sent.
 */
abstract class HttpRequest(val url: String, val method: HttpMethod, private val header: Map<String, String?>?) {
    private var body: String? = null

    protected fun setBody(body: String?) {
        this.body = body
    }

    @Throws(IOException::class)
    fun <R> execute(receiver: HttpReceiver<R>): HttpResult<R> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method.name
            connection.doInput = true
            if (connection is HttpsURLConnection)
                connection.sslSocketFactory = SSLFactoryHelper.getSSLSocketFactory()
            header?.forEach { (key, value) -> if (value != null) connection.setRequestProperty(key, value) }
            body?.let {
                connection.doOutput = true
                connection.outputStream.use { out -> out.write(it.toByteArray(Charsets.UTF_8)) }
            }
            return receiver.receive(connection)
        } finally {
            connection.disconnect()
        }
    }
}
