/*
 * Serializable restriction: entity ids, privacy type and entity name, all nullable.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class Restrict : Serializable {

    var entityIds: List<String>? = null
    var privacyType: String? = null
    var entityName: String? = null
}
