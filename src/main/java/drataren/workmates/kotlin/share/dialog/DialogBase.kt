/*
 * Base for dialogs with no title bar that fill the window over a transparent background;
 * subclasses supply a layout id and an onAfterCreate hook.
 */
package drataren.workmates.kotlin.share.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.view.WindowManager

import androidx.annotation.LayoutRes

import drataren.workmates.R

abstract class DialogBase(context: Context, @LayoutRes viewResId: Int)
    : Dialog(context) {

    init {
        // The no-title feature has to be requested before any content is set, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.transparent)

        setContentView(viewResId)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
    }

    // Subclasses bind their views in onAfterCreate once the layout is set
    final override fun setContentView(@LayoutRes layoutResID: Int) {
        super.setContentView(layoutResID)

        // This runs inside the DialogBase init block, so onAfterCreate executes before the
        // subclass's own property initializers and constructor body.
        onAfterCreate()
    }

    protected abstract fun onAfterCreate()
}
