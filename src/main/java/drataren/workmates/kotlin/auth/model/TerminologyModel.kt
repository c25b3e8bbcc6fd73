/*
 * Groups TerminologyItem entries under an entity name, which AuthStore matches ignoring case.
 */
package drataren.workmates.kotlin.auth.model

import java.io.Serializable

class TerminologyModel : Serializable
{
    var entityName = ""
    var terminologies = ArrayList<TerminologyItem>()
}
