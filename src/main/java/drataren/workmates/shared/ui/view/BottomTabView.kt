/*
 * Builds a row of equal-width, bold, all-caps tab labels from title/value pairs, using only the
 * first element of each pair. Each label's background drawable is chosen by its position and
 * whether it is selected, so the end tabs get their own left and right shapes. The selected tab
 * gets white text, and selectedIndex starts at 0 with nothing in this class reassigning it. Views
 * are built once, and updateViews returns early while any children exist.
 */
package drataren.workmates.shared.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import drataren.workmates.R
import drataren.workmates.shared.utilities.UIHelper

class BottomTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val selectTextColor = UIHelper.getColor(context, R.color.white)
    private val textColor = UIHelper.getColor(context, R.color.text_primary_color)
    private var selectedIndex = 0

    init {
        // In the layout editor, two sample tabs are drawn so the preview has content.
        if (isInEditMode) updateViews(arrayListOf(Pair("Time Clock", ""), Pair("Time Clock", "")))
    }

    /**
     * The last index is checked before 0, so a single tab (size 1, index 0) gets the right-end
     * drawable. With size 3, index 0 gets left, 1 gets middle and 2 gets right.
     */
    private fun getBGResId(index: Int, size: Int, selected: Boolean): Int {
        return if (!selected) {
            when (index) {
                size - 1 -> {
                    R.drawable.bg_bottom_menu_unselected_right
                }
                0 -> {
                    R.drawable.bg_bottom_menu_unselected_left
                }
                else -> {
                    R.drawable.bg_bottom_menu_unselected
                }
            }
        } else {
            when (index) {
                size - 1 -> {
                    R.drawable.bg_bottom_menu_selected_right
                }
                0 -> {
                    R.drawable.bg_bottom_menu_selected_left
                }
                else -> {
                    R.drawable.bg_bottom_menu_selected
                }
            }
        }
    }


    fun updateViews(list: ArrayList<Pair<String, Any>>) {
        if (childCount > 0) return

        val size = list.size
        // Applies 8 dp of top and bottom padding, converted to pixels for the screen density.
        val paddingDp = UIHelper.convertDpToPx(resources, 8)
        list.forEachIndexed { index, pair ->
            val selected = index == selectedIndex
            val txtView = TextView(context).apply {
                isAllCaps = true
                setPadding(0, paddingDp, 0, paddingDp)
                textAlignment = TEXT_ALIGNMENT_CENTER
                text = pair.first
                typeface = Typeface.DEFAULT_BOLD

                setBackgroundResource(getBGResId(index, size, selected))
                setTextColor(if (selected) selectTextColor else textColor)
                // A width of zero with weight 1 splits the row's width evenly among all tabs.
                layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f)
            }
            addView(txtView)
        }
    }
}
