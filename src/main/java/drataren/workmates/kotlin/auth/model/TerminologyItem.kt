/*
 * Serializable pair of a culture id and its text. AuthStore matches lookup codes against
 * cultureId.
 */
package drataren.workmates.kotlin.auth.model

import java.io.Serializable

class TerminologyItem : Serializable {
    var cultureId = ""
    var value = ""
}
