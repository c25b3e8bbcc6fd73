/*
 * Persists store state as JSON with Gson, in a file named by the subclass's full class name under
 * the store directory. StoreBase loads it through initState, writes it through saveData and
 * deletes it through clearData, and each of these logs and swallows any error.
 */
package drataren.android.framework.database.store

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import drataren.android.framework.StoreConfig
import drataren.android.framework.helper.FileHelper
import drataren.android.framework.helper.LogHelper

abstract class JsonStore<S : IJsonState>(isLoaded: Boolean = false) : StoreBase<S>(isLoaded) {
    override fun toString(): String {
        return this.javaClass.name
    }

    final override fun clearData() {
        // A subclass whose hasClear returns false keeps its file.
        if (!this.hasClear()) return
        try {
            FileHelper.delete(StoreConfig.storeDir, this.javaClass.name)
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
    }

    final override fun saveData(s: S) {
        try {
            val data = Gson().toJson(s)
            FileHelper.saveJson(StoreConfig.storeDir, this.javaClass.name, data)
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
    }

    final override fun initState(): S? {
        var resultState: S? = null

        try {
            val json = FileHelper.loadJson(StoreConfig.storeDir, this.javaClass.name)
            if (json != null) {
                val gson: Gson = GsonBuilder().create()
                // A missing or unreadable file leaves null here, so StoreBase falls back to
                // newState.
                resultState = gson.fromJson(json, this.jsonClass())
            }
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }

        // Called on null too, so subclasses can react to a failed load.
        this.onInitState(resultState)
        return resultState
    }

    protected open fun onInitState(s: S?) {
    }

    protected open fun hasClear(): Boolean {
        return true
    }

    protected abstract fun jsonClass(): Class<S>
}
