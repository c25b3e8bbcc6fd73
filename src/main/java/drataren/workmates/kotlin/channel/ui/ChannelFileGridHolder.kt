/*
 * Binds one grid row that holds up to three channel files or folders, one in each child view.
 * Every ChildViewHolder keeps its bound item and toggles its checkbox when clicked. It then passes
 * the new checked state and the item to the select action shared by the row. Long click is wired
 * only outside selection mode, and a slot whose item has no id is hidden.
 */
package drataren.workmates.kotlin.channel.ui

import android.graphics.Bitmap
import android.view.View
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
 * Holds three child views; isSelect is fixed for the holder's lifetime because the listeners are
 * attached once, in init.
 */
class ChannelFileGridHolder(viewItem: View, isSelect: Boolean) {
    private val firstHolder = ChildViewHolder(viewItem.findViewById(R.id.firstView), isSelect)
    private val thirdHolder = ChildViewHolder(viewItem.findViewById(R.id.thirdView), isSelect)
    private val secondHolder = ChildViewHolder(viewItem.findViewById(R.id.secondView), isSelect)

    /**
     * Fills the slots in view order: item goes to the first view, item1 to the second and item2 to
     * the third.
     */
    fun bindData(item: ChannelFileUIModel) {
        firstHolder.bindData(item.item)
        thirdHolder.bindData(item.item2)
        secondHolder.bindData(item.item1)
    }

    fun setSelectAction(selectAction: IAction2<in Boolean, in ChannelFileItem?>?) {
        firstHolder.setSelectAction(selectAction)
        thirdHolder.setSelectAction(selectAction)
        secondHolder.setSelectAction(selectAction)
    }

    fun setLongClickAction(longClickAction: IAction1<in ChannelFileItem?>) {
        firstHolder.setLongClickAction(longClickAction)
        thirdHolder.setLongClickAction(longClickAction)
        secondHolder.setLongClickAction(longClickAction)
    }

    /**
     * Wraps one tile and keeps the item last bound to it, so the click listeners always report the
     * current item.
     */
    private class ChildViewHolder(private val view: View, private val isSelect: Boolean) {
        private val txtName = view.findViewById<TextView>(R.id.txtName)
        private val txtDate = view.findViewById<TextView>(R.id.txtDate)
        private val txtSize = view.findViewById<TextView>(R.id.txtSize)
        private val imgFile = view.findViewById<ImageView>(R.id.imgFile)
        private val cbSelect = view.findViewById<CheckBox>(R.id.cbSelect)
        private val imgImage = view.findViewById<ImageView>(R.id.imgImage)
        private val imgFolder = view.findViewById<ImageView>(R.id.imgFolder)
        private val imgDownload = view.findViewById<ImageView>(R.id.imgDownload)
        private var item: ChannelFileItem? = null
        private var selectAction: IAction2<in Boolean, in ChannelFileItem?>? = null
        private var longClickAction: IAction1<in ChannelFileItem?>? = null

        init {
            view.setOnClickListener {
                // Flips the checkbox first, so the action receives the state after the click; this
                // also happens outside selection mode.
                cbSelect.isChecked = !cbSelect.isChecked
                selectAction?.call(cbSelect.isChecked, item)
            }
            if (!isSelect) {
                view.setOnLongClickListener {
                    longClickAction?.call(item)
                    // Returning true consumes the long press, so no click follows it.
                    return@setOnLongClickListener true
                }
            }
        }

        fun bindData(item: ChannelFileItem?) {
            val extension = ShareHelper.getFileExtension(item?.name)
            // A null item counts as a file, because its null resourceType is not Folder.
            val isFile = item?.resourceType != ResourceType.Folder
            val isExistFile = ChannelHelper.isExistFile(item?.resourceId, item?.name)
            this.item = item
            txtName.text = item?.name
            // The tile stays visible only when the item has an id, which hides empty trailing
            // slots in the row.
            ShareHelper.invisibleView(view, item?.id != null)
            txtDate.text = DateHelper.normalFormat(item?.uploadedOn)
            imgFile.setImageResource(ShareHelper.getFileIconBig(item?.resourceType, extension))
            txtSize.text = if (isFile) ShareHelper.getFileSizeText(item?.sizeInBytes) else ""
            // Hides the thumbnail on every bind, so a recycled tile does not show the previous
            // item's image while a new one loads.
            ShareHelper.invisibleView(imgImage, false)
            ShareHelper.invisibleView(imgFile, isFile)
            ShareHelper.invisibleView(txtDate, isFile)
            ShareHelper.invisibleView(imgFolder, !isFile)
            // The download icon appears only for files that ChannelHelper reports as already
            // present.
            ShareHelper.visibleView(imgDownload, isExistFile && isFile)
            // Images load their own resource and videos load their thumbnail resource; every other
            // type keeps its icon.
            if (item != null && (item.resourceType == ResourceType.Image || item.resourceType == ResourceType.Video)) {
                var resourceId: String? = null
                if (item.resourceType == ResourceType.Image) {
                    resourceId = item.resourceId
                } else if (item.resourceType == ResourceType.Video) {
                    resourceId = item.thumbnailResourceId
                }
                if (resourceId != null) {
                    val url = WebApiUrl.getResourceUrl(resourceId)
                    ImageHelper.loadImageFromApi(imgImage, url) { _, resource ->
                        if (resource is Bitmap) {
                            ShareHelper.invisibleView(imgImage, true)
                            ShareHelper.invisibleView(imgFile, false)
                        }
                    }
                }
            }
        }

        fun setSelectAction(selectAction: IAction2<in Boolean, in ChannelFileItem?>?) {
            this.selectAction = selectAction
        }

        fun setLongClickAction(longClickAction: IAction1<in ChannelFileItem?>) {
            this.longClickAction = longClickAction
        }
    }
}
