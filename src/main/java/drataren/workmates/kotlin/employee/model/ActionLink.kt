/*
 * Serializable link that describes one action by its type, target URL and label.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class ActionLink : Serializable {
    var actionType: ActionLinkType? = null
    var actionUrl: String? = null
    var label: String? = null
}
