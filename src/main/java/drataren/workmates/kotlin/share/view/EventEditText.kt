/*
 * Adds a paste callback to an EditText. After the normal paste runs, the text of the clipboard's
 * first item is handed to the registered action.
 */
package drataren.workmates.kotlin.share.view

import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

import drataren.android.framework.function.IAction1

class EventEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {
    private var pasteAction: IAction1<in String?>? = null

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Super runs first, so the pasted text is already in the field when the action is called.
        val onTextContextMenuItem = super.onTextContextMenuItem(id)
        if (id == android.R.id.paste) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
            val clipboardManager = if (clipboard is ClipboardManager) clipboard else null
            if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                val clipData = clipboardManager.primaryClip
                // Only the first clip item is read, and a missing item or text passes null to the
                // action.
                val item = clipData?.getItemAt(0)
                pasteAction?.call(item?.text?.toString())
            }
        }
        return onTextContextMenuItem
    }

    fun setPasteAction(action: IAction1<in String?>){
        pasteAction = action
    }
}
