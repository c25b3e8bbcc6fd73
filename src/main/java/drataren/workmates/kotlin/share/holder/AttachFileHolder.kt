/*
 * Binds one attached-file row: it shows the file's name and small type icon, keeps the bound
 * SelectFileInfo, and reports taps on the delete icon to a caller-supplied action. getSelectedInfo
 * returns null until bindData has run. setDeleteAction can be called at any time, because the
 * click listener reads the field only when tapped.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.model.SelectFileInfo

class AttachFileHolder(val view: View) {

    private val txtName: TextView = view.findViewById(R.id.txtName)
    private val imgFile: ImageView = view.findViewById(R.id.imgFile)
    private val imgDelete: ImageView = view.findViewById(R.id.imgDelete)

    private var deleteAction: IAction1<in AttachFileHolder>? = null

    private var selectedInfo: SelectFileInfo? = null

    init {
        // The listener is registered once; taps do nothing until setDeleteAction supplies an
        // action.
        imgDelete.setOnClickListener {
            deleteAction?.call(this)
        }
    }

    fun getSelectedInfo(): SelectFileInfo? {
        return selectedInfo
    }

    fun setDeleteAction(action: IAction1<in AttachFileHolder>) {
        deleteAction = action
    }

    fun bindData(info: SelectFileInfo) {
        // The icon is chosen from both the file type and its extension.
        val resId = ShareHelper.getFileIconSmall(info.type, info.extension)
        this.selectedInfo = info

        txtName.text = info.name
        imgFile.setImageResource(resId)
    }
}
