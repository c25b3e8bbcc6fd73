/*
 * Persists OrganizationState as JSON and starts each stored state with empty maps.
 */
package drataren.workmates.kotlin.org.store

import drataren.android.framework.database.store.JsonStore
import drataren.workmates.people.models.TempOrgData
import drataren.workmates.people.store.actions.UpdateTempOrgAction

class OrganizationStore : JsonStore<OrganizationState>() {

    /**
     * After the base initialization, this pushes the four maps into UpdateTempOrgAction; if the
     * state is null, every field is passed as null.
     */
    override fun onInitState(state: OrganizationState?) {
        super.onInitState(state)
        UpdateTempOrgAction(
                TempOrgData().let {
                    it.positions = state?.positions
                    it.locations = state?.locations
                    it.divisions = state?.divisions
                    it.departments = state?.departments
                    it
                }
        ).start()
    }

    override fun newState(): OrganizationState {
        return OrganizationState()
    }

    override fun jsonClass(): Class<OrganizationState> {
        return OrganizationState::class.java
    }
}
