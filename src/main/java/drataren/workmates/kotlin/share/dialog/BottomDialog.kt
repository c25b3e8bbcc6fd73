/*
 * A bottom-sheet base that inflates the given layout with BottomSheetDialogTheme and calls the
 * onAfterContentView hook each time a layout is set.
 */
package drataren.workmates.kotlin.share.dialog

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import drataren.workmates.R

open class BottomDialog(context:Context, viewId:Int) : BottomSheetDialog(context, R.style.BottomSheetDialogTheme){
    init {
        setContentView(viewId)
    }

    /**
     * Final, so subclasses cannot skip the hook. The first call comes from this init, before
     * subclass fields exist.
     */
    final override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        this.onAfterContentView()
    }

    protected open fun onAfterContentView() = Unit

}
