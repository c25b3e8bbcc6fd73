/*
 * Lock-guarded map from upload id to upload result, kept inside a JSON-backed state. addUpload
 * registers an id with a null result, and updateUpload fills it in. getUpload returns whether the
 * id exists together with its result, so a pending id reads as (true, null) and an unknown id as
 * (false, null).
 */
package drataren.workmates.kotlin.upload.store

import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.JsonState
import drataren.workmates.kotlin.upload.model.UploadResourceModel

class UploadState : JsonState<UploadState>() {
    @Transient
    private val lock = Any()
    private var uploadMap: ImmutableMap<String, UploadResourceModel?> = ImmutableMap()

    fun addUpload(id: String) {
        synchronized(lock) { uploadMap = uploadMap.add(id, null) }
    }

    fun removeUpload(id: String) {
        synchronized(lock) { uploadMap = uploadMap.delete(id) }
    }

    fun updateUpload(id: String, model: UploadResourceModel) {
        // Results for ids that were never added, or were already removed, are dropped without
        // notice.
        synchronized(lock) { if (uploadMap.containsKey(id)) uploadMap[id] = model }
    }

    fun getUpload(id: String): Pair<Boolean, UploadResourceModel?> {
        var model: UploadResourceModel? = null
        var contains = false
        synchronized(lock) {
            model = uploadMap[id]
            contains = uploadMap.containsKey(id)
        }
        return Pair(contains, model)
    }
}
