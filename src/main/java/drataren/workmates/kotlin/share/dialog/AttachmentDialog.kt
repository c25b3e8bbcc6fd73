/*
 * Shows a bottom sheet with three choices: pick a supported file through CameraHelper, pick a
 * channel file through SelectChannelActivity, or cancel. Picked files go to fileAction, which
 * drops empty results and rejects the whole batch if any extension fails
 * FeedHelper.isValidAttachFile. Accepted lists go to the callback from setSelectFileAction, which
 * must be set before picking or they are dropped. The channel path only starts an activity on the
 * host, so this dialog gets nothing back from it.
 */
package drataren.workmates.kotlin.share.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import drataren.android.common.infrastructure.lifeCycle.ActivityBase
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.channel.ui.SelectChannelActivity
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.model.CameraActionResult
import drataren.workmates.shared.model.SelectFileInfo
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.CameraHelper
import rx.functions.Action1

class AttachmentDialog(private val activity:ActivityBase) : BottomDialog(activity,R.layout.dialog_attachment) {
    private var txtOthers : TextView? = null
    private var txtCancel : TextView? = null
    private var txtChannelFile : TextView? = null
    private var separateChannel : View? = null

    /**
     * Receives accepted file lists; null until setSelectFileAction is called.
     */
    private var selectAction : IAction1<in List<SelectFileInfo>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.txtOthers = this.findViewById(R.id.txtOthers)
        this.txtCancel = this.findViewById(R.id.txtCancel)
        this.txtChannelFile = this.findViewById(R.id.txtChannelFile)
        this.separateChannel = this.findViewById(R.id.separateChannel)
        //cancel
        this.txtCancel?.setOnClickListener { this.dismiss() }
        //select other file
        this.txtOthers?.setOnClickListener {
            // Requests at most one file. Dismissing right after subscribing does not unsubscribe,
            // so fileAction still gets the result.
            CameraHelper.selectPhoto(this.activity,1,FeedHelper.supportMimeTypes,CameraHelper.SelectType.OTHER).subscribe(this.fileAction)
            this.dismiss() }
        //select channel file
        this.txtChannelFile?.setOnClickListener {
            val params = DataParams(DataParamType.CHANNEL_FILE)
            SelectChannelActivity.startActivityForResult(this.activity, params)
            this.dismiss() }

        //hide channel file
        ShareHelper.visibleView(this.txtChannelFile,SettingHelper.hasWorkmates())
        ShareHelper.visibleView(this.separateChannel,SettingHelper.hasWorkmates())
    }

    fun setSelectFileAction(action: IAction1<in List<SelectFileInfo>>) {
        this.selectAction = action
    }

    /**
     * Runs after the picker returns, so it reads selectAction as it is then, not as it was at the
     * click.
     */
    private val fileAction = Action1<CameraActionResult>{
        if(it?.fileInfos == null || it.fileInfos.isEmpty())
            return@Action1

        // allow is overwritten on each pass, so after the loop it holds the last result checked.
        // If the second of three files fails, the loop stops there with allow false, and the third
        // is never checked.
        var allow = true
        for(file in  it.fileInfos){
            allow = FeedHelper.isValidAttachFile(file.extension)
            if(!allow)
                break
        }

        if(!allow){
            // One error covers the whole batch, and no file in it is passed on, not even the valid
            // ones.
            SnackBarMessage.showError(this.context.getString(R.string.The_file_you_uploaded_was_not_allowed))
            return@Action1
        }

        this.selectAction?.call(it.fileInfos)
    }
}
