/*
 * Shows a bottom sheet whose content comes from a caller-supplied layout, looks up six text views
 * by fixed ids in it, and wires the cancel view to dismiss the dialog. Callers fill option slots
 * by index through small lookups that map an index to a view. Main options (0 and 1) keep their
 * current visibility when set, while mid (0) and prev (0 and 1) options are made visible as they
 * are filled. An index outside these ranges gets a null view, so the text, color and listener
 * calls through it do nothing.
 */
package drataren.workmates.shared.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt

import com.google.android.material.bottomsheet.BottomSheetDialog

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class BottomOptionDialog(context: Context, layoutId: Int) :
    BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme) {

    /**
     * Each reference stays null when the inflated layout has no view with that id, which is why
     * every later access uses a safe call.
     */
    private var txtCancel: TextView? = null
    private var txtOption1: TextView? = null
    private var txtOption2: TextView? = null
    private var txtMidOption1: TextView? = null
    private var txtPrevOption1: TextView? = null
    private var txtPrevOption2: TextView? = null

    init {
        setContentView(layoutId)

        txtCancel = findViewById(R.id.txtCancel)
        txtOption1 = findViewById(R.id.txtOption1)
        txtOption2 = findViewById(R.id.txtOption2)
        txtMidOption1 = findViewById(R.id.txtMidOption1)
        txtPrevOption1 = findViewById(R.id.txtPrevOption1)
        txtPrevOption2 = findViewById(R.id.txtPrevOption2)

        txtCancel?.setOnClickListener { dismiss() }
    }

    /**
     * Maps 0 and 1 to the two main option views; any other index yields null, so setOptionColor
     * and setOption skip it.
     */
    private fun getOptionTextView(index: Int): TextView? {
        return when (index) {
            0 -> txtOption1
            1 -> txtOption2
            else -> null
        }
    }

    private fun getMidOptionTextView(index: Int): TextView? {
        return when (index) {
            0 -> txtMidOption1
            else -> null
        }
    }

    private fun getPrevOptionTextView(index: Int): TextView? {
        return when (index) {
            0 -> txtPrevOption1
            1 -> txtPrevOption2
            else -> null
        }
    }

    /**
     * Only indexes 0 and 1 are handled; any other value is ignored.
     */
    fun hideOption(index: Int) {
        when (index) {
            0 -> ShareHelper.visibleView(txtOption1, false)
            1 -> ShareHelper.visibleView(txtOption2, false)
        }
    }

    fun setOptionColor(index: Int, @ColorInt color: Int) {
        val textView = getOptionTextView(index)
        textView?.setTextColor(color)
    }

    /**
     * Unlike setMidOption and setPrevOption, this leaves visibility alone, so an option hidden by
     * hideOption stays hidden after its text and listener are set.
     */
    fun setOption(index: Int, text: String, onclick: View.OnClickListener) {
        val textView = getOptionTextView(index)
        textView?.text = text
        textView?.setOnClickListener(onclick)
    }

    fun setMidOption(index: Int, text: String, onclick: View.OnClickListener) {
        val textView = getMidOptionTextView(index)
        textView?.text = text
        ShareHelper.visibleView(textView, true)
        textView?.setOnClickListener(onclick)
    }

    fun setPrevOption(index: Int, text: String, onclick: View.OnClickListener) {
        val textView = getPrevOptionTextView(index)
        textView?.text = text
        ShareHelper.visibleView(textView, true)
        textView?.setOnClickListener(onclick)
    }

}
