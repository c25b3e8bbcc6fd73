/*
 * Binds one channel file or folder into a list row: bindData fills in the name, type icon, date
 * line and status icons from a ChannelFileUIModel, and for images and videos it swaps in a preview
 * loaded from the API. The constructor wires the row's click to toggle the checkbox and report the
 * new state. Outside select mode, it also wires the long click to a separate callback. Both
 * callbacks read the item stored by the latest bindData, so they pass null until it runs, and
 * either callback can be set after construction.
 */
package drataren.workmates.kotlin.channel.ui

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.channel.model.ChannelFileUIModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ResourceType
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper

/**
 * isSelect is read only during construction, so changing modes needs a new holder.
 */
class ChannelFileListHolder(private val view: View, isSelect: Boolean) {
    private var item: ChannelFileItem? = null
    private var longClickAction: IAction1<in ChannelFileItem?>? = null
    private var selectAction: IAction2<in Boolean, in ChannelFileItem?>? = null
    private val txtName: TextView = view.findViewById(R.id.txtName)
    private val txtDate: TextView = view.findViewById(R.id.txtDate)
    private val imgFile: ImageView = view.findViewById(R.id.imgFile)
    private val imgInfo: ImageView = view.findViewById(R.id.imgInfo)
    private val cbSelect: CheckBox = view.findViewById(R.id.cbSelect)
    private val imgImage: ImageView = view.findViewById(R.id.imgImage)
    private val imgFolder: ImageView = view.findViewById(R.id.imgFolder)
    private val imgDownload: ImageView = view.findViewById(R.id.imgDownload)
    private val fileContentView: ViewGroup = view.findViewById(R.id.fileContentView)

    init {
        view.setOnClickListener {
            // The checkbox is flipped first so the select callback gets the state after the tap;
            // an unchecked row reports true.
            cbSelect.isChecked = !cbSelect.isChecked
            selectAction?.call(cbSelect.isChecked, item)
        }

        if (!isSelect) {
            view.setOnLongClickListener {
                longClickAction?.call(item)
                // Returning true consumes the long press, so the click listener does not also
                // toggle the checkbox.
                true
            }
        }
    }

    fun getView(): View {
        return view
    }

    fun bindData(model: ChannelFileUIModel) {
        val extension = ShareHelper.getFileExtension(model.item.name)
        val isFile = model.item.resourceType != ResourceType.Folder
        val uploadedOn = DateHelper.normalFormat(model.item.uploadedOn)
        val isLocal = ChannelHelper.isExistFile(model.item.resourceId, model.item.name)
        item = model.item
        txtName.text = model.item.name
        imgFile.setImageResource(ShareHelper.getFileIconSmall(model.item.resourceType, extension))
        // Folders show only the formatted upload date; files add the size text after " - ".
        txtDate.text =
            if (!isFile) uploadedOn else "%s - %s".format(uploadedOn, ShareHelper.getFileSizeText(model.item.sizeInBytes))

        //info icon
        ShareHelper.visibleView(imgInfo, !isFile)

        //image
        ShareHelper.invisibleView(imgImage, false)
        // Preview and icon visibility are reset here before any load, so the image branch below
        // only has to flip them once a bitmap arrives.
        ShareHelper.invisibleView(imgFile, isFile)

        //folder
        ShareHelper.invisibleView(imgFolder, !isFile)

        //downloaded icon
        ShareHelper.visibleView(imgDownload, isLocal && isFile)

        //image/video
        if (model.item.resourceType == ResourceType.Image || model.item.resourceType == ResourceType.Video) {
            // Images load their own resource and videos their thumbnail resource; a null id skips
            // loading and leaves the icon state set above.
            val resourceId =
                if (model.item.resourceType == ResourceType.Image) model.item.resourceId else model.item.thumbnailResourceId
            if (resourceId != null) {
                val url = WebApiUrl.getResourceUrl(resourceId)
                ImageHelper.loadImageFromApi(imgImage, url) { err, image ->
                    if (image is Bitmap) {
                        ShareHelper.invisibleView(imgImage, true)
                        ShareHelper.invisibleView(imgFile, false)
                    }
                }
            }
        }
    }

    fun showBackground(value: Boolean) {
        // Resource id 0 clears the background.
        fileContentView.setBackgroundResource(if (value) R.drawable.gray_border_bottom else 0)
    }

    fun setLongClickAction(action: IAction1<in ChannelFileItem?>?) {
        longClickAction = action
    }

    fun setSelectAction(action: IAction2<in Boolean, in ChannelFileItem?>?) {
        selectAction = action
    }
}
