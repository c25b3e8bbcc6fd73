/*
 * A bottom dialog with Delete and Cancel. Views are bound in onCreate, so setDeleteAction only
 * stores the callback and works whenever it is called before the click.
 */
package drataren.workmates.kotlin.share.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import drataren.android.framework.function.IAction0
import drataren.workmates.R

class DeleteDialog(context: Context) :
    BottomDialog(context, R.layout.delete_dialog) {

    private var deleteAction: IAction0? = null
    private var txtDelete: TextView? = null
    private var txtCancel: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        txtDelete = findViewById(R.id.txtDelete)
        txtCancel = findViewById(R.id.txtCancel)
        txtCancel?.setOnClickListener { dismiss() }
        // Here the action runs before dismiss, the opposite order to ConfirmDialog.
        txtDelete?.setOnClickListener {
            deleteAction?.call()
            dismiss()
        }
    }

    fun setDeleteAction(action: IAction0) {
        deleteAction = action
    }
}
