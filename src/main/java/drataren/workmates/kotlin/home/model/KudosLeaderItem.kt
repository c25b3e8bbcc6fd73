/*
 * Holds one employee's kudos tally; two items count as the same entry whenever their employee ids
 * match, whatever their counts.
 */
package drataren.workmates.kotlin.home.model

import java.io.Serializable

class KudosLeaderItem : Serializable {
    var employeeId: String? = null
    var kudosCount = 0
    /**
     * A null id hashes to 0, which agrees with equals treating two null ids as equal.
     */
    override fun hashCode(): Int {
        val employeeId = employeeId
        return if (employeeId != null) {
            employeeId.hashCode()
        } else 0
    }

    override fun equals(other: Any?): Boolean {
        val item = other as? KudosLeaderItem ?: return false
        return employeeId == item?.employeeId || super.equals(other)
    }
}
