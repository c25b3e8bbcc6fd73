/*
 * Holds the organization lookup state: four String-keyed maps of Organization and a last-sync
 * timestamp per map. updateOrganization merges a sync batch into this instance and then returns a
 * separate instance that shares the merged maps. Because each map is replaced by a new copy before
 * merging, a map held by an earlier snapshot keeps its old entries.
 */
package drataren.workmates.kotlin.org.store

import drataren.android.framework.database.store.IChanged
import drataren.android.framework.database.store.IJsonState
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.kotlin.org.model.Organization
import drataren.workmates.kotlin.org.model.OrganizationData

class OrganizationState : IJsonState, IChanged {

    var positions: HashMap<String, Organization> = HashMap()
    var locations: HashMap<String, Organization> = HashMap()
    var divisions: HashMap<String, Organization> = HashMap()
    var departments: HashMap<String, Organization> = HashMap()

    var lastSyncPosition: Long? = null
    var lastSyncLocation: Long? = null
    var lastSyncDivision: Long? = null
    var lastSyncDepartment: Long? = null

    /**
     * Builds a shallow copy: the new state points at the same map instances, and its lastChanged
     * is set to the time of construction rather than copied.
     */
    private fun cloneState(): OrganizationState {

        val clone = OrganizationState()
        clone.positions = this.positions
        clone.locations = this.locations
        clone.divisions = this.divisions
        clone.departments = this.departments

        clone.lastSyncPosition = this.lastSyncPosition
        clone.lastSyncLocation = this.lastSyncLocation
        clone.lastSyncDivision = this.lastSyncDivision
        clone.lastSyncDepartment = this.lastSyncDepartment

        return clone
    }

    fun updateOrganization(data: OrganizationData): OrganizationState {

        // All four timestamps are overwritten as given, so a null in the batch clears the stored
        // value.
        this.lastSyncPosition = data.lastSyncPosition
        this.lastSyncLocation = data.lastSyncLocation
        this.lastSyncDivision = data.lastSyncDivision
        this.lastSyncDepartment = data.lastSyncDepartment

        // Copies the map before putAll so the merge does not change the old map; an incoming entry
        // with an existing key replaces it, and an empty list leaves the contents unchanged.
        this.positions = HashMap(this.positions)
        this.positions.putAll(CollectionHelper.listToMap(data.positions))

        this.locations = HashMap(this.locations)
        this.locations.putAll(CollectionHelper.listToMap(data.locations))

        this.divisions = HashMap(this.divisions)
        this.divisions.putAll(CollectionHelper.listToMap(data.divisions))

        this.departments = HashMap(this.departments)
        this.departments.putAll(CollectionHelper.listToMap(data.departments))

        // The returned object differs from this but carries the merged maps and timestamps.
        return cloneState()
    }

    override var lastChanged: Long = System.currentTimeMillis()
}
