/*
 * Exception carrying an integer status code and an optional ErrorModel, with no message.
 */
package drataren.workmates.kotlin.share.exception

import drataren.workmates.kotlin.share.model.ErrorModel

class ApiException(val code: Int, val error: ErrorModel?): Exception() {
}
