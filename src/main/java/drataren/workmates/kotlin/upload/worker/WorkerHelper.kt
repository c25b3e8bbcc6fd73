/*
 * Uploads local files to storage and registers them with the server, either directly or through a
 * WorkManager job that runs UploadFileWorker. workerUpload packs the upload request into the job's
 * input Data, using the key helpers below, and records the id in UploadStore. checkUpload reads
 * that store entry back to choose retry, error or complete. Each file upload makes three calls in
 * order: request a signed upload target, send the file bytes to that target, then save the upload
 * so the server returns a resource id.
 */
package drataren.workmates.kotlin.upload.worker

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.OkHttpHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.upload.model.AWSRequestModel
import drataren.workmates.kotlin.upload.model.AWSResponseModel
import drataren.workmates.kotlin.upload.model.ResourceModel
import drataren.workmates.kotlin.upload.model.UploadModel
import drataren.workmates.kotlin.upload.model.UploadResourceModel
import drataren.workmates.kotlin.upload.store.UploadStore
import drataren.workmates.shared.business.ShareHelper
import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.shared.utilities.UIHelper

object WorkerHelper {

    private fun uploadTag(): String {
        return "upload"
    }

    /**
     * Keys for the input Data entries that workerUpload writes.
     */
    fun tokenParam(): String {
        return "token"
    }

    fun mediaParam(): String {
        return "media"
    }

    fun userIdParam(): String {
        return "userId"
    }

    fun workerIdParam(): String {
        return "workerId"
    }

    fun resourceParam(): String {
        return "resource"
    }

    fun resourcesParam(): String {
        return "resources"
    }

    fun attachmentsParam(): String {
        return "attachments"
    }

    /**
     * Headers for the file upload to the signed URL; contentType is an empty string when the
     * request model had none.
     */
    private fun awsHeader(fileName: String, userId: String, contentType: String): HashMap<String, String> {
        var header = HashMap<String, String>()
        header["x-amz-meta-title"] = fileName
        header["Content-Type"] = contentType
        header["x-amz-meta-owner"] = userId
        return header
    }

    /**
     * Headers for the JSON API calls: the auth token plus the device's default time zone id.
     */
    private fun header(token: String): HashMap<String, String> {
        val header = HashMap<String, String>()
        header["Mobile_AuthToken"] = token
        header["Content-Type"] = "application/json"
        header["Mobile_ClientTimeZone"] = TimeZone.getDefault().id
        return header
    }

    /**
     * The store entry is removed before the unique work with this id is cancelled; nothing happens
     * when there is no application context.
     */
    fun cancelWorkerById(id: String?) {
        if (id == null) {
            return
        }
        val context = UIHelper.getApplicationContext() ?: return
        val workManager = WorkManager.getInstance(context)
        UploadStore.instance.removeUpload(id)
        workManager.cancelUniqueWork(id)
    }

    /**
     * Blocks on the future, so it should not run on the main thread. It returns an empty list when
     * there is no context or the query throws.
     */
    fun getUploadWorkers(): MutableList<WorkInfo> {
        val context = UIHelper.getApplicationContext() ?: return arrayListOf()
        return try {
            val workManager = WorkManager.getInstance(context)
            val future = workManager.getWorkInfosByTag(uploadTag())
            future.get()
        } catch (e: Throwable) {
            e.printStackTrace()
            arrayListOf()
        }
    }

    fun workerUpload(id: String?,
                     userId: String?,
                     resources: List<ApiFileInfo>?,
                     attachments: List<ApiFileInfo>?,
                     resource: ApiFileInfo? = null,
                     media: List<ApiFileInfo>? = null) {
        // Returns without queuing work when there is nothing to upload, e.g. resource is null and
        // media, resources and attachments are each null or empty.
        if (id == null || userId == null ||
                (resource == null && media.isNullOrEmpty() && resources.isNullOrEmpty() && attachments.isNullOrEmpty())) {
            return
        }
        var added = false
        try {
            val context = UIHelper.getApplicationContext() ?: return
            val workManager = WorkManager.getInstance(context)
            val future = workManager.getWorkInfosForUniqueWork(id)
            // Blocking wait for the state of any earlier work with this unique id.
            val tasks = future.get()
            // Skip when an upload with the same id is already queued or running
            if (tasks.isNotEmpty() &&
                    tasks.any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }) {
                return
            }
            val data = Data.Builder()
            UploadStore.instance.addUpload(id)
            // The flag makes the catch block write to the store only when addUpload already ran
            // for this id.
            added = true
            data.putString(workerIdParam(), id)
            data.putString(userIdParam(), userId)
            data.putString(mediaParam(), JsonHelper.serialize(media))
            data.putString(tokenParam(), AuthenticationStore.getApiToken())
            data.putString(resourceParam(), JsonHelper.serialize(resource))
            data.putString(resourcesParam(), JsonHelper.serialize(resources))
            data.putString(attachmentsParam(), JsonHelper.serialize(attachments))
            // The job waits for any network connection. Linear backoff retries after 10 s, 20 s,
            // 30 s and so on.
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val work = OneTimeWorkRequest.Builder(UploadFileWorker::class.java)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                    .addTag(uploadTag())
                    .setConstraints(constraints)
                    .setInputData(data.build())
                    .build()
            // REPLACE only overwrites finished, failed or cancelled work here, because queued or
            // running work returned early above.
            workManager.beginUniqueWork(id, ExistingWorkPolicy.REPLACE, work).enqueue()
        } catch (e: Throwable) {
            e.printStackTrace()
            if (added) {
                // Stores a model built with true for this id, so checkUpload finds a non-null
                // model for a failed enqueue.
                UploadStore.instance.updateUpload(id, UploadResourceModel(true))
            }
        }
    }

    /**
     * A store entry whose first value is true and which has no model yet is still pending, so
     * RETRY is returned and the entry is kept. Otherwise the entry is removed. The result is ERROR
     * when the model is cancelled, else COMPLETE with the model, which is null if no entry
     * existed.
     */
    fun checkUpload(id: String?): Pair<ActionType, UploadResourceModel?> {
        val pair = UploadStore.instance.getUpload(id)
        if (pair?.first == true && pair.second == null) {
            return Pair(ActionType.RETRY, null)
        }
        UploadStore.instance.removeUpload(id)
        return if (pair?.second != null && pair.second?.isCancel == true) Pair(ActionType.ERROR, null)
        else Pair(ActionType.COMPLETE, pair?.second)
    }

    /**
     * Converts every file first when asked; the first failed conversion leaves the result empty.
     * Uploads then run in list order and stop at the first file that gets no resource id. With
     * three files where the second fails, only the first id is returned.
     */
    fun uploadToAWS(userId: String, token: String, list: List<ApiFileInfo>, convert: Boolean): ArrayList<String> {
        val result = arrayListOf<String>()
        var isVideoConvertSuccess = true
        if (convert) {
            for (info in list) {
                isVideoConvertSuccess = ShareHelper.convertVideo(info)
                if (!isVideoConvertSuccess) {
                    break
                }
            }
        }
        if (isVideoConvertSuccess) {
            for (info in list) {
                val id = uploadToAWS(userId, token, info)
                if (id != null) {
                    result.add(id)
                }
                else {
                    break
                }
            }
        }
        return result
    }

    /**
     * Uploads without thumbnail generation. The result is the resource id that the upload sets on
     * info, or null when the upload or the save failed.
     */
    fun uploadToAWS(userId: String, token: String, info: ApiFileInfo, progressAction: IAction1<Int>? = null): String? {
        uploadToAWS(userId, token, info, false, progressAction)
        return info.resourceId
    }

    fun uploadToAWS(userId: String, token: String, info: ApiFileInfo, hasThumbnail: Boolean, progress: IAction1<Int>? = null) {
        // A file that already has a resource id is skipped, so repeated calls do not upload it
        // again.
        if (info.resourceId != null) {
            return
        }
        val file = File(info.path)
        if (!file.exists()) {
            // A missing local file is reported as PermissionException.
            throw PermissionException()
        }
        val aws = AWSRequestModel()
        aws.fileName = info.name
        // The signed upload target is requested to stay valid for 300 seconds.
        aws.expiresInSeconds = 300
        aws.fileSize = info.fileSize
        aws.contentType = info.mimeType
        val aRequestModel = NetworkHelper.post<AWSResponseModel>(UrlHelper.uploadUrl(), AWSResponseModel::class.java, JsonHelper.serialize(aws), header(token))
        val fileName = aRequestModel?.fileName
        val storageId = aRequestModel?.storageId
        val uploadUrl = aRequestModel?.uploadUrl
        // A null response, or any missing field in it, ends the upload with PermissionException.
        if (fileName == null || uploadUrl == null || storageId == null) {
            throw PermissionException()
        }
        val awsHeader = awsHeader(fileName, userId, aws.contentType ?: "")
        if (!(OkHttpHelper.upload(uploadUrl, awsHeader, file, progress))) {
            // A failed byte upload returns early and leaves resourceId unset, so callers see null.
            return
        }
        val aModel = UploadModel()
        aModel.fileName = fileName
        aModel.storageId = storageId
        aModel.fileSize = aws.fileSize
        aModel.contentType = aws.contentType
        aModel.shouldTryGenerateThumbnail = hasThumbnail
        // Dimensions are sent only when both width and height are non-zero.
        if (info.width != 0 && info.height != 0) {
            aModel.imageWidth = info.width
            aModel.imageHeight = info.height
        }
        val resourceModel = NetworkHelper.post<ResourceModel>(UrlHelper.saveUploadUrl(), ResourceModel::class.java, JsonHelper.serialize(aModel), header(token))
        // A null save response clears these fields, including resourceId.
        info.thumbnailResourceId = resourceModel?.thumbnailResourceId
        info.durationInSeconds = resourceModel?.durationInSeconds
        info.resourceId = resourceModel?.resourceId
    }
}
