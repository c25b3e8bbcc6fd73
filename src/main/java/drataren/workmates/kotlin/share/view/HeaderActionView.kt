/*
 * Builds a header bar with a title, a back icon, a cancel area and an action area, inflating its
 * layout into itself and binding the child views once at construction. Clicks on the cancel and
 * action areas pass through ShareHelper.validClick and then go to callbacks the host registers
 * with setCancelAction and setExecuteAction. Until a callback is set, that click does nothing. The
 * action area starts disabled and stays that way until the host calls enableAction(true). The
 * show* presets choose which header elements appear by sending fixed flags through updateView.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class HeaderActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    // The layout must be inflated before the child views below are looked up.
    init {
        LayoutInflater.from(context).inflate(R.layout.view_header_action, this)
    }

    private val actionView: View = findViewById(R.id.actionView)
    private val cancelView: View = findViewById(R.id.cancelView)
    private val imgAction: ImageView = findViewById(R.id.imgAction)
    private val txtAction: TextView = findViewById(R.id.txtAction)
    private val txtNumber: TextView = findViewById(R.id.txtNumber)
    private val txtCancel: TextView = findViewById(R.id.txtCancel)
    private val txtTitle: TextView = findViewById(R.id.txtTitle)
    private val imgBack: ImageView = findViewById(R.id.imgBack)
    /**
     * Both callbacks are read when the click happens, so replacing one later takes effect on the
     * next click without re-registering any listener.
     */
    private var executeAction: IAction0? = null
    private var cancelAction: IAction0? = null

    init {
        // Disabled at construction; the host turns it on with enableAction once the action should
        // be available.
        ShareHelper.enableView(actionView, false)
        cancelView.setOnClickListener {
            if (ShareHelper.validClick()) cancelAction?.call()
        }
        actionView.setOnClickListener {
            if (ShareHelper.validClick()) executeAction?.call()
        }
    }

    private fun updateView(back: Boolean, cancel: Boolean, text: Boolean, image: Boolean) {
        ShareHelper.visibleView(imgBack, back)
        ShareHelper.visibleView(txtAction, text)
        ShareHelper.visibleView(txtCancel, cancel)
        ShareHelper.invisibleView(imgAction, image)
    }

    fun showBack() {
        updateView(true, false, false, false)
    }

    fun showCancel() {
        updateView(false, true, false, false)
    }

    fun showAction() {
        updateView(false, false, true, false)
    }

    fun showBackAction() {
        // Combines the back and action presets: the back icon and the action text are both flagged
        // on, and the cancel text is flagged off.
        updateView(true, false, true, false)
    }

    fun showCancelAction() {
        updateView(false, true, true, false)
    }

    fun setTitle(value: String?) {
        txtTitle.text = value
    }

    fun hideCancel(value: Boolean) {
        ShareHelper.invisibleView(cancelView, value)
    }

    fun setActionText(value: String) {
        txtAction.setText(value)
    }

    fun enableAction(value: Boolean) {
        ShareHelper.enableView(actionView, value)
    }

    fun setCancelAction(action: IAction0) {
        cancelAction = action
    }

    fun setExecuteAction(action: IAction0) {
        executeAction = action
    }
}
