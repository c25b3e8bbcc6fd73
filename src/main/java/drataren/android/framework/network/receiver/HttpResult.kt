/*
 * Holds a response status code and its decoded body; any code from 200 to 299 counts as success.
 */
package drataren.android.framework.network.receiver

import java.net.HttpURLConnection

class HttpResult<R> {

    var code: Int = 0
    var data: R? = null

    val isSuccess: Boolean
        get() = code in 200..299

    val isNotFound: Boolean
        get() = code == HttpURLConnection.HTTP_NOT_FOUND
}
