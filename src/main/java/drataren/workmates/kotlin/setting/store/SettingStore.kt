/*
 * Holds the app's persisted settings: the US-server flag, the widget id list and the settings
 * model, all kept in one SettingState. Each update method follows the same order: it changes the
 * current state in place, saves it with saveData, then calls nextState. When no state is loaded,
 * reads fall back to defaults and updates still call nextState. The companion also keeps feature
 * flags as plain static fields that sit outside SettingState and are not saved with it.
 */
package drataren.workmates.kotlin.setting.store

import drataren.android.framework.database.store.JsonStore
import drataren.workmates.kotlin.setting.model.SettingModel

/**
 * A single shared instance is reached through instance or getInstance().
 */
class SettingStore private constructor() : JsonStore<SettingState>(true) {
    companion object {
        @JvmField
        val instance = SettingStore()

        fun getInstance(): SettingStore = instance
        var isSurveyEnabled: Boolean? = null
        var isTimeOffEnabled = false
        var isWorkmatesTenant = false
        var skillEnabled = false
    }

    override fun newState(): SettingState {
        return SettingState()
    }

    /**
     * Clears the data before saving, so the saved copy is the emptied state.
     */
    fun resetData() {
        if (state != null) {
            state!!.clearData()
        }
        if (state != null) {
            saveData(state!!)
        }
        nextState()
    }

    // Treated as US server unless the stored state says otherwise
    val isUSServer: Boolean
        get() = if (state != null) {
            state!!.isUSServer
        } else true

    fun getWidgets(): List<Int>? {
        return if (state != null) {
            state!!.widgets
        } else null
    }

    fun updateIsUSServer(value: Boolean) {
        // An unchanged value returns early, so no save and no nextState happen.
        if (state != null && state!!.isUSServer == value) return
        if (state != null) {
            state!!.isUSServer = value
        }
        if (state != null) {
            saveData(state!!)
        }
        nextState()
    }

    val settingModel: SettingModel?
        get() = if (state != null) {
            state!!.settings
        } else null

    fun updateWidgets(list: ArrayList<Int>?) {
        // A null list is ignored and keeps the stored widgets, so null cannot be used to clear
        // them.
        if (list == null) {
            return
        }

        if (state != null) {
            state!!.widgets = list
        }
        if (state != null) {
            saveData(state!!)
        }
        nextState()
    }

    fun updateSettingModel(model: SettingModel?) {
        // A null model is ignored, so the stored settings stay as they were.
        if (model == null) {
            return
        }

        if (state != null) {
            state!!.settings = model
        }
        if (state != null) {
            saveData(state!!)
        }
        nextState()
    }

    override fun jsonClass(): Class<SettingState> {
        return SettingState::class.java
    }
}
