/*
 * Edit text whose paste menu action is rerouted to paste-as-plain-text; every other context menu
 * id passes through unchanged.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class PlainEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): EditText(context, attrs) {
    // Pasting always drops formatting
    override fun onTextContextMenuItem(id: Int): Boolean {
        return super.onTextContextMenuItem(if (id == android.R.id.paste) android.R.id.pasteAsPlainText else id)
    }
}
