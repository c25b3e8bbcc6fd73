/*
 * Serializable generic holder of added and updated T lists plus deleted strings, all null by
 * default.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable

class ChangeModel<T>: Serializable {
    var added: List<T>? = null

    var updated: List<T>? = null

    var deleted: List<String>? = null
}
