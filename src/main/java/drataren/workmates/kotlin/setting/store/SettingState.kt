/*
 * Holds the settings model, a server flag, widget ids and the portal list as one state object.
 * portalLoaded is kept out of saved data and marks that a portal load has been applied in this
 * run.
 */
package drataren.workmates.kotlin.setting.store

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.database.store.JsonState
import drataren.workmates.kotlin.portal.model.PortalModel
import drataren.workmates.kotlin.setting.model.SettingModel
import drataren.workmates.kotlin.share.helper.ConfigHelper

class SettingState : JsonState<SettingState>() {
    var settings: SettingModel        = SettingModel()
    var isUSServer: Boolean           = true
    var widgets: ArrayList<Int>       = ArrayList()
    var portals: ImmutableList<PortalModel> = ImmutableList()
    @Transient
    var portalLoaded = false  // Hold last state of last loading, do not save db.

    public override fun clone(): Any {
        return super.clone()
    }

    fun clearData() {
        widgets      = ArrayList()
        portals      = ImmutableList()
        settings     = SettingModel()
        isUSServer   = true
        // Keeps the server config in step with isUSServer being reset to true. portalLoaded is not
        // reset here.
        ConfigHelper.updateConfigServer(true)
    }

    //region Portal
    fun updatePortals(list: List<PortalModel>?): SettingState {
        // A null list changes nothing and returns this same instance, not a clone.
        if (list == null) return this
        portals = ImmutableList(list)
        // Set before cloneState so the flag and portals are updated together.
        portalLoaded = true
        return cloneState()
    }
    //endregion
}
