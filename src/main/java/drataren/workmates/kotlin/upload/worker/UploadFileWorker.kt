/*
 * WorkManager worker that uploads one job's files through WorkerHelper.uploadToAWS and records the
 * outcome in UploadStore under the worker id. It reads the token, user id and worker id, along
 * with JSON-encoded file lists, from its input data. It uploads the single resource first, then
 * media, then resources, then attachments, and each step runs only if the ones before it
 * succeeded. Full success stores the results. A short result or an unexpected exception asks for a
 * retry. Missing input, the fourth run or a PermissionException stores a cancel marker and fails
 * the work.
 */
package drataren.workmates.kotlin.upload.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.reflect.TypeToken
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.upload.model.UploadResourceModel
import drataren.workmates.kotlin.upload.store.UploadStore
import drataren.workmates.shared.model.ApiFileInfo

class UploadFileWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val token = inputData.getString(WorkerHelper.tokenParam())
        val userId = inputData.getString(WorkerHelper.userIdParam())
        val workerId = inputData.getString(WorkerHelper.workerIdParam())
        // runAttemptCount starts at 0, so the value 3 means the fourth run after three retries.
        // When workerId is null, the store ignores the update and only the failure is returned.
        if (workerId == null || userId == null || token == null || runAttemptCount == 3) {
            UploadStore.instance.updateUpload(workerId, UploadResourceModel(true))
            return Result.failure()
        }
        val info = JsonHelper.deSerialize(ApiFileInfo::class.java, inputData.getString(WorkerHelper.resourceParam())) as ApiFileInfo?
        var media = JsonHelper.deSerialize<ArrayList<*>>(object : TypeToken<List<ApiFileInfo>>() {
        }.type, inputData.getString(WorkerHelper.mediaParam())) as ArrayList<ApiFileInfo>?
        val resources = JsonHelper.deSerialize<ArrayList<*>>(object : TypeToken<List<ApiFileInfo>>() {
        }.type, inputData.getString(WorkerHelper.resourcesParam())) as ArrayList<ApiFileInfo>?
        val attachments = JsonHelper.deSerialize<ArrayList<*>>(object : TypeToken<List<ApiFileInfo>>() {
        }.type, inputData.getString(WorkerHelper.attachmentsParam())) as ArrayList<ApiFileInfo>?
        return try {
            var data: String? = null
            var success = true
            if (info != null) {
                data = WorkerHelper.uploadToAWS(userId, token, info)
                // A null return from uploadToAWS counts as a failed upload of the single resource.
                success = data != null
            }
            if (success && media != null && media!!.isNotEmpty()) {
                val urls = WorkerHelper.uploadToAWS(userId, token, media!!, true)
                // Success is judged only by count. For example, 3 media items with 2 returned URLs
                // fails the step and leads to a retry.
                success = media!!.size == urls.size
            } else {
                // Clears media when it is empty, so the stored model carries no empty list. This
                // branch also runs after an earlier failure, but then no model is built.
                media = null
            }
            var resourceUrls: ArrayList<String>? = null
            if (success && resources != null && !resources.isEmpty()) {
                resourceUrls = WorkerHelper.uploadToAWS(userId, token, resources, true)
                success = resources.size == resourceUrls.size
            }
            var attachmentUrls: ArrayList<String>? = null
            if (success && attachments != null && !attachments.isEmpty()) {
                // Attachments pass false as the last argument, while media and resources pass
                // true.
                attachmentUrls = WorkerHelper.uploadToAWS(userId, token, attachments, false)
                success = attachments.size == attachmentUrls.size
            }
            if (success) {
                val model = UploadResourceModel()
                model.resource = data
                model.media = media
                model.resources = resourceUrls
                model.attachments = attachmentUrls
                UploadStore.instance.updateUpload(workerId, model)
                Result.success()
            } else {
                // Nothing is written to the store here, so the entry stays pending while
                // WorkManager retries.
                Result.retry()
            }
        } catch (throwable: Throwable) {
            // A permission error is final: the job is marked cancelled instead of retried.
            if (throwable is PermissionException) {
                UploadStore.instance.updateUpload(workerId, UploadResourceModel(true))
                return Result.failure()
            }
            Result.retry()
        }
    }
}
