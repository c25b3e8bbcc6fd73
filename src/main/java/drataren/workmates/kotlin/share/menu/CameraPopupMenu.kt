/*
 * Shows a popup of camera options and turns each choice into a callback. The link entry opens an
 * AnnouncementDialog and passes its alt text and URL to imageAction. The photo, video and gallery
 * entries subscribe the shared cameraAction to CameraHelper's observables. cameraAction copies the
 * first returned file into an ApiFileInfo and hands it to mediaAction, so the setters should be
 * called before the user picks an entry.
 */
package drataren.workmates.kotlin.share.menu

import android.view.View
import drataren.android.common.infrastructure.lifeCycle.ActivityBase
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.AnnouncementDialog
import drataren.workmates.shared.business.ShareHelper
import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.shared.model.CameraActionResult
import drataren.workmates.shared.utilities.CameraHelper
import rx.functions.Action1

class CameraPopupMenu(context: ActivityBase, view: View) : PopupMenuBase(context, view) {
    internal var imageAction: IAction2<in String, in String>? = null
    private var mediaAction: IAction1<in ApiFileInfo?>? = null
    /**
     * Only the first file is used; a null result, a null list or an empty list ends without
     * calling mediaAction.
     */
    private val cameraAction = Action1<CameraActionResult?> { result ->
        if (result?.fileInfos != null && result.fileInfos.isNotEmpty()) {
            val info = result.fileInfos[0]
            val fileInfo = ApiFileInfo()
            fileInfo.name = info.name
            fileInfo.path = info.path
            fileInfo.width = info.width
            fileInfo.height = info.height
            fileInfo.mimeType = info.mimeType
            fileInfo.hasScale = info.hasScale
            fileInfo.extension = info.extension
            fileInfo.thumbnail = info.thumbnail
            fileInfo.fileSize = info.sizeInBytes
            fileInfo.videoScaleSize = info.videoScaleSize
            // The video flag comes from the MIME type, not from which menu entry was chosen.
            fileInfo.isVideo = ShareHelper.isVideo(info.mimeType)
            mediaAction?.call(fileInfo)
        }
    }

    fun setMediaAction(action: IAction1<in ApiFileInfo?>) {
        mediaAction = action
    }

    fun setImageAction(action: IAction2<in String, in String>) {
        imageAction = action
    }

    init {
        menuInflater.inflate(R.menu.camera_popup_menu, menu)
        setOnMenuItemClickListener { menuItem ->
            val itemId = menuItem.itemId
            if (itemId == R.id.mnUrl) {
                val dialog = AnnouncementDialog(context)
                // The dialog's fields are read when apply fires, so the action receives what the
                // user entered.
                dialog.setApplyAction { imageAction?.call(dialog.altText, dialog.url) }
                dialog.showLink(false)
                dialog.show()
            } else if (itemId == R.id.mnTakePhoto) {
                CameraHelper.takePhoto(context, false).subscribe(cameraAction)
            } else if (itemId == R.id.mnTakeVideo) {
                CameraHelper.takePhoto(context, true).subscribe(cameraAction)
            } else if (itemId == R.id.mnChoosePhoto) {
                // The gallery selection result goes through the same cameraAction as the camera
                // captures.
                CameraHelper.selectPhoto(
                    context,
                    1,
                    true
                ).subscribe(cameraAction)
            }
            // Every item counts as handled, including ids not matched above.
            true
        }
    }
}
