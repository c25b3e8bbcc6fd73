/*
 * A full-window confirmation dialog with a main action, a cancel button and two extra action rows.
 * DialogBase calls onAfterCreate from setContentView, and onAfterCreate looks up the views and
 * attaches every click listener. Each handler dismisses the dialog and then runs the callback
 * stored for that button, so a button with no callback only closes the dialog. The setters write
 * straight into the bound views or store callbacks, and keep no other state.
 */
package drataren.workmates.kotlin.share.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class ConfirmDialog(context: Context) : DialogBase(context, R.layout.dialog_confirm) {
    private var imgIcon: ImageView? = null
    private var txtTitle: TextView? = null
    private var txtAction: TextView? = null
    private var txtCancel: TextView? = null
    private var imgBigIcon: ImageView? = null
    private var txtAction1: TextView? = null
    private var txtAction2: TextView? = null
    private var txtContent: TextView? = null

    private var actionView: ViewGroup? = null
    private var actionView1: ViewGroup? = null
    private var actionView2: ViewGroup? = null

    private var cancelAction: IAction0? = null
    private var confirmAction: IAction0? = null
    private var confirmAction1: IAction0? = null
    private var confirmAction2: IAction0? = null

    override fun onAfterCreate() {
        imgIcon = findViewById(R.id.imgIcon)
        txtTitle = findViewById(R.id.txtTitle)
        txtAction = findViewById(R.id.txtAction)
        txtCancel = findViewById(R.id.txtCancel)
        imgBigIcon = findViewById(R.id.imgBigIcon)
        txtAction1 = findViewById(R.id.txtAction1)
        txtAction2 = findViewById(R.id.txtAction2)
        txtContent = findViewById(R.id.txtContent)
        actionView = findViewById(R.id.actionView)
        actionView1 = findViewById(R.id.actionView1)
        actionView2 = findViewById(R.id.actionView2)
        // Dismiss comes before the callback, so the callback runs after the dialog has been asked
        // to close and can open another dialog of its own.
        actionView?.setOnClickListener {
            dismiss()
            confirmAction?.call()
        }
        actionView1?.setOnClickListener {
            dismiss()
            confirmAction1?.call()
        }
        actionView2?.setOnClickListener {
            dismiss()
            confirmAction2?.call()
        }
        // Cancel is wired on the text view itself, not on a container row as the three actions
        // are.
        txtCancel?.setOnClickListener {
            dismiss()
            cancelAction?.call()
        }
    }

    /**
     * Unlike setText or setActionText, this also makes the view visible, so a layout that hides
     * the title shows it once a title is given.
     */
    fun setTitle(text: String) {
        txtTitle?.text = text
        ShareHelper.visibleView(txtTitle, true)
    }

    fun setIcon(resId: Int) {
        imgIcon?.setImageResource(resId)
    }

    fun showIcon(value: Boolean) {
        ShareHelper.visibleView(imgIcon, value)
    }

    fun showCancel(value: Boolean) {
        ShareHelper.visibleView(txtCancel, value)
    }

    fun setBigIcon(resId: Int) {
        imgBigIcon?.setImageResource(resId)
    }

    /**
     * Takes a color value, not a resource id, and tints the big icon through a color filter.
     */
    fun setBigIconTint(color: Int) {
        imgBigIcon?.setColorFilter(color)
    }

    fun showBigIcon(value: Boolean) {
        ShareHelper.visibleView(imgBigIcon, value)
    }

    fun setText(text: CharSequence) {
        txtContent?.text = text
    }

    fun setActionText(text: String) {
        txtAction?.text = text
    }

    fun setCancelText(text: String) {
        txtCancel?.text = text
    }

    fun setTitleSize(textSize: Float) {
        txtTitle?.textSize = textSize
    }

    fun setActionText1(text: String) {
        txtAction1?.text = text
    }

    fun setActionText2(text: String) {
        txtAction2?.text = text
    }

    fun showActionView2(value: Boolean) {
        ShareHelper.visibleView(actionView2, value)
    }

    fun setCancelAction(action: IAction0) {
        cancelAction = action
    }

    fun setConfirmAction(action: IAction0) {
        confirmAction = action
    }

    /**
     * Covers only the two extra rows; the main actionView keeps its visibility.
     */
    fun showAllActionViews(value: Boolean) {
        ShareHelper.visibleView(actionView1, value)
        ShareHelper.visibleView(actionView2, value)
    }

    fun setConfirmAction1(action: IAction0) {
        confirmAction1 = action
    }

    fun setConfirmAction2(action: IAction0) {
        confirmAction2 = action
    }

    /**
     * bg is a drawable resource for the main row's background, while color is a color value
     * applied to its label.
     */
    fun setMainButtonColor(bg: Int, color: Int) {
        actionView?.setBackgroundResource(bg)
        txtAction?.setTextColor(color)
    }
}
