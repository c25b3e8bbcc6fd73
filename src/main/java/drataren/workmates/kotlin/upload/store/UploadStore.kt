/*
 * Process-wide singleton around UploadState. Each mutation runs under the store's monitor, changes
 * the state, saves it when it exists and then calls nextState(). Remove, update and get ignore a
 * null id.
 */
package drataren.workmates.kotlin.upload.store

import drataren.android.framework.database.store.JsonStore
import drataren.workmates.kotlin.upload.model.UploadResourceModel

class UploadStore private constructor() : JsonStore<UploadState>(true) {
    override fun newState(): UploadState {
        return UploadState()
    }

    @Synchronized
    fun addUpload(id: String) {
        state?.addUpload(id)
        if (state != null) saveData(state!!)
        nextState()
    }

    @Synchronized
    fun removeUpload(id: String?) {
        id ?: return
        state?.removeUpload(id)
        if (state != null) saveData(state!!)
        nextState()
    }

    @Synchronized
    fun updateUpload(id: String?, model: UploadResourceModel) {
        id ?: return
        state?.updateUpload(id, model)
        if (state != null) saveData(state!!)
        nextState()
    }

    fun getUpload(id: String?): Pair<Boolean, UploadResourceModel?>? {
        return id?.run { state?.getUpload(id) }
    }

    override fun jsonClass(): Class<UploadState> {
        return UploadState::class.java
    }

    companion object {
        val instance = UploadStore()
    }
}
