/*
 * Exception holding a status code (default HTTP 400), optional data and ErrorModel; isNotFound is
 * true only for HTTP 404.
 */
package drataren.workmates.kotlin.share.exception

import java.net.HttpURLConnection
import drataren.workmates.kotlin.share.model.ErrorModel

class PermissionException(val code: Int = HttpURLConnection.HTTP_BAD_REQUEST, val data: String? = null, val error: ErrorModel? = null): Exception() {
    val isNotFound: Boolean get() {
        return code == HttpURLConnection.HTTP_NOT_FOUND
    }
}
