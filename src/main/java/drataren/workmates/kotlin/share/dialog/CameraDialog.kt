/*
 * A configurable bottom sheet for getting media: take a photo or video, choose from the gallery,
 * pick another supported file, or run the edit and remove callbacks. showFull shows the edit and
 * remove rows, and showOther shows the other-file row. showPhoto hides video capture and relabels
 * the choose row. Each capture or pick path feeds cameraAction, which passes non-empty file lists
 * to the setSelectAction callback. maxSelect and type are read only when the choose row is
 * clicked. The dialog dismisses itself after any row click.
 */
package drataren.workmates.kotlin.share.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import drataren.android.common.infrastructure.lifeCycle.ActivityBase
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.model.CameraActionResult
import drataren.workmates.shared.model.SelectFileInfo
import drataren.workmates.shared.utilities.CameraHelper
import rx.functions.Action1

class CameraDialog(private val activity:ActivityBase,
                                          private val showFull:Boolean = false,
                                          private val showPhoto:Boolean = false,
                                          private val showOther: Boolean = false) : BottomDialog(activity,R.layout.camera_dialog) {
    /**
     * Used only by the choose row; the other-file row always asks for one file.
     */
    private var maxSelect                               = 1
    private var txtCancel         : TextView?           = null
    private var txtChoose         : TextView?           = null
    private var txtEdit           : TextView?           = null
    private var txtOther          : TextView?           = null
    private var txtRemove         : TextView?           = null
    private var txtTakePhoto      : TextView?           = null
    private var txtTakeVideo      : TextView?           = null
    private var separatorTake     : View?               = null
    private var separatorEdit     : View?               = null
    private var separatorOther    : View?               = null
    private var separatorRemove   : View?               = null
    private var editAction        : IAction0?           = null
    private var removeAction      : IAction0?           = null
    private var type              : SelectType          = SelectType.PHOTO

    private var selectAction : IAction1<in List<SelectFileInfo>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //View
        this.txtEdit        = this.findViewById(R.id.txtEdit)
        this.txtOther       = this.findViewById(R.id.txtOther)
        this.txtRemove      = this.findViewById(R.id.txtRemove)
        this.txtChoose      = this.findViewById(R.id.txtChoose)
        this.txtCancel      = this.findViewById(R.id.txtCancel)
        this.txtTakePhoto   = this.findViewById(R.id.txtTakePhoto)
        this.txtTakeVideo   = this.findViewById(R.id.txtTakeVideo)

        this.separatorTake      = this.findViewById(R.id.separatorTake)
        this.separatorEdit      = this.findViewById(R.id.separatorEdit)
        this.separatorOther     = this.findViewById(R.id.separatorOther)
        this.separatorRemove    = this.findViewById(R.id.separatorRemove)

        // With showPhoto false, the choose row keeps the text from the layout.
        if(this.showPhoto){
            this.txtChoose?.text  = this.context.getString(R.string.Choose_Photo)
        }

        ShareHelper.visibleView(this.txtEdit,this.showFull)
        ShareHelper.visibleView(this.txtRemove,this.showFull)
        ShareHelper.visibleView(this.separatorEdit,this.showFull)
        ShareHelper.visibleView(this.separatorRemove,this.showFull)

        ShareHelper.visibleView(this.txtOther,this.showOther)
        // showPhoto hides video capture and its separator, but taking a photo stays available.
        ShareHelper.visibleView(this.txtTakeVideo,!this.showPhoto)

        ShareHelper.visibleView(this.separatorTake,!this.showPhoto)
        ShareHelper.visibleView(this.separatorOther,this.showOther)

        //Action
        this.txtEdit?.setOnClickListener {
            this.editAction?.call()
            this.dismiss()
        }
        this.txtOther?.setOnClickListener {
            // Uses FeedHelper.supportMimeTypes and a limit of one, whatever maxSelect is. Results
            // go straight to cameraAction without an extension check.
            CameraHelper.selectPhoto(this.activity,1,FeedHelper.supportMimeTypes,CameraHelper.SelectType.OTHER).subscribe(this.cameraAction)
            this.dismiss()
        }
        this.txtChoose?.setOnClickListener {
            val isVideo = this.type == SelectType.PHOTO_VIDEO
            val mimeType = arrayListOf("image/gif","image/jpg", "image/jpeg", "image/png", "image/heic", "image/heif", "image/webp")

            if(isVideo)
                mimeType.add("video/*")

            // Passes maxSelect and the video flag. With type PHOTO and maxSelect 3, up to three
            // images of the listed types can be chosen.
            CameraHelper.selectPhoto(this.activity,this.maxSelect,mimeType.toTypedArray(),isVideo).subscribe(this.cameraAction)
            this.dismiss()
        }
        this.txtRemove?.setOnClickListener {
            this.removeAction?.call()
            this.dismiss()
        }
        this.txtCancel?.setOnClickListener {
            this.dismiss()
        }
        this.txtTakeVideo?.setOnClickListener {
            // The Boolean picks video capture here; the photo row passes false.
            CameraHelper.takePhoto(this.activity,true).subscribe(this.cameraAction)
            this.dismiss()
        }
        this.txtTakePhoto?.setOnClickListener {
            CameraHelper.takePhoto(this.activity,false).subscribe(this.cameraAction)
            this.dismiss()
        }
    }

    fun setMaxSelectSize(value:Int){
        this.maxSelect = value
    }

    fun setEditAction(action:IAction0){
        this.editAction = action
    }

    fun setSelectType(value:SelectType){
        this.type = value
    }

    fun setRemoveAction(action:IAction0){
        this.removeAction = action
    }

    fun setSelectAction(action:IAction1<in List<SelectFileInfo>>){
        this.selectAction = action
    }

    /**
     * Drops null or empty results. Otherwise the whole list goes to selectAction, if one has been
     * set.
     */
    private val cameraAction = Action1<CameraActionResult>{
        if(it?.fileInfos == null || it.fileInfos.isEmpty())
            return@Action1

        this.selectAction?.call(it.fileInfos)
    }

    /**
     * Read only by the choose row.
     */
    enum class SelectType {
        PHOTO,
        PHOTO_VIDEO
    }
}
