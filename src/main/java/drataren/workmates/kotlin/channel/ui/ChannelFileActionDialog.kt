/*
 * Shows a bottom sheet with a title row and info, share and delete rows for a channel file. The
 * views are looked up in onAfterContentView, and each of the three action rows runs its stored
 * callback and then dismisses the dialog. Callers set the callbacks, toggle the share and delete
 * rows, and set the title. Callbacks are read when a row is clicked, so setting them after the
 * dialog is built still takes effect. setTitleInfo does nothing until onAfterContentView has
 * filled titleView.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.text.TextUtils
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.dialog.BottomDialog
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.IconTextView

class ChannelFileActionDialog(context: Context) : BottomDialog(context, R.layout.dialog_channel_file_action) {
    private var infoAction: IAction0? = null
    private var shareAction: IAction0? = null
    private var deleteAction: IAction0? = null

    private var deleteView: IconTextView? = null
    private var infoView: IconTextView? = null
    private var shareView: IconTextView? = null
    private var titleView: IconTextView? = null

    override fun onAfterContentView() {
        super.onAfterContentView()

        infoView = findViewById(R.id.infoView)
        shareView = findViewById(R.id.shareView)
        titleView = findViewById(R.id.titleView)
        deleteView = findViewById(R.id.deleteView)

        // The title row also gets the one-line limit but no click listener, so it only displays.
        infoView?.setMaxLines(1, TextUtils.TruncateAt.END)
        shareView?.setMaxLines(1, TextUtils.TruncateAt.END)
        titleView?.setMaxLines(1, TextUtils.TruncateAt.END)
        deleteView?.setMaxLines(1, TextUtils.TruncateAt.END)

        // The callback runs before dismiss, and a row with no callback set still closes the
        // dialog.
        infoView?.setOnClickListener {
            infoAction?.call()
            dismiss()
        }
        shareView?.setOnClickListener {
            shareAction?.call()
            dismiss()
        }
        deleteView?.setOnClickListener {
            deleteAction?.call()
            dismiss()
        }
    }

    /**
     * Passes shareView as it stands, so this should be called only after onAfterContentView has
     * found the view.
     */
    fun showShare(value: Boolean) {
        ShareHelper.visibleView(shareView, value)
    }

    fun showDelete(value: Boolean) {
        ShareHelper.visibleView(deleteView, value)
    }

    fun setInfoAction(action: IAction0) {
        infoAction = action
    }

    fun setShareAction(action: IAction0) {
        shareAction = action
    }

    fun setDeleteAction(action: IAction0) {
        deleteAction = action
    }

    fun setTitleInfo(icon: Int, text: String) {
        titleView?.setText(text)
        titleView?.setIcon(icon)
    }
}
