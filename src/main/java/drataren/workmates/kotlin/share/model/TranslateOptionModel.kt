/*
 * Serializable translation options; format starts as the string "text".
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable

class TranslateOptionModel : Serializable {
    var format = "text"
}
