/*
 * Horizontal tab strip built from a list of titles: update inflates one item per title, each
 * wrapped in a holder that owns its title and count labels and reports its index to the select
 * action on click. selectTab restyles every holder so only the chosen one gets the selected
 * border, badge background and colours, and updateNumberTab writes a count into one holder. Holder
 * indices match positions in the titles list, and tab styling changes only through selectTab, not
 * through clicks.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class IndicatorTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val whiteColor: Int
    private val selectColor: Int
    private val textColor: Int
    private val holders = ArrayList<TabItemHolder>()
    /**
     * Each holder captures this when update runs, so it must be set before update for the tabs to
     * use it.
     */
    private var selectAction: IAction1<in Int>? = null

    init {
        whiteColor = ShareHelper.getColor(context, R.color.white)
        selectColor = ShareHelper.getColor(context, R.color.colorPrimary)
        textColor = ShareHelper.getColor(context, R.color.text_primary_color)

        LayoutInflater.from(context).inflate(R.layout.view_indicator_tab, this)
    }

    fun selectTab(tabIndex: Int) {
        // Out-of-range indices are ignored, including any index before the first update.
        if (tabIndex in 0 until holders.count()) {
            holders.forEachIndexed { i, v ->
                val selected = i == tabIndex
                val bgRes = if (selected) R.drawable.bg_blue else R.drawable.bg_gray_round_4
                val boColor = if (selected) R.drawable.bg_blue_border else R.drawable.bg_gray_border

                if (selected) {
                    v.changeStyle(boColor, bgRes, selectColor, whiteColor)
                } else {
                    v.changeStyle(boColor, bgRes, textColor, textColor)
                }
            }
        }
    }

    fun setSelectTabAction(action: IAction1<in Int>) {
        this.selectAction = action
    }

    fun updateNumberTab(tabIndex: Int, value: Int) {
        if (tabIndex in 0 until holders.count()) {
            val holder = holders[tabIndex]
            holder.setNumber(value)
        }
    }

    fun update(list: List<String>, showNumber: Boolean) {
        // Old views and holders are cleared first so indices restart at zero and holders stay
        // aligned with the child views.
        removeAllViews()
        holders.clear()

        list.forEachIndexed { i, v ->
            val view = LayoutInflater.from(context).inflate(R.layout.view_indicator_tab_item, this, false)
            val holder = TabItemHolder(view, i, v, selectAction)
            holder.showNumber(showNumber)
            holders.add(holder)
            addView(view)
        }
    }

    /**
     * Holds one tab's views; the click listener passes the fixed index and does nothing if no
     * action was given.
     */
    private class TabItemHolder(val view: View, val index: Int, title: String, action: IAction1<in Int>?) {
        private val txtTitle: TextView
        private val txtNumber: TextView

        init {
            txtTitle = view.findViewById(R.id.txtTitle)
            txtNumber = view.findViewById(R.id.txtNumber)

            txtTitle.text = title

            view.setOnClickListener {
                action?.call(index)
            }
        }

        fun setNumber(number: Int) {
            txtNumber.text = "$number"
        }

        fun showNumber(value: Boolean) {
            ShareHelper.visibleView(txtNumber, value)
        }

        fun changeStyle(bg: Int, bgNumber: Int, color: Int, colorNumber: Int) {
            txtTitle.setTextColor(color)
            view.setBackgroundResource(bg)
            txtNumber.setTextColor(colorNumber)
            txtNumber.setBackgroundResource(bgNumber)
        }
    }
}
