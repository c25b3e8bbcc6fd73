/*
 * One sync batch holding four organization lists, with a nullable last-sync timestamp for each
 * list.
 */
package drataren.workmates.kotlin.org.model

class OrganizationData(val positions: List<Organization>, val locations: List<Organization>, val divisions: List<Organization>, val departments: List<Organization>) {

    var lastSyncPosition: Long? = null
    var lastSyncLocation: Long? = null
    var lastSyncDivision: Long? = null
    var lastSyncDepartment: Long? = null
}
