/*
 * Draws a rounded folder icon as a list of path layers on a fixed 140 by 108 canvas through the
 * PathView base. setCategoryColor rebuilds the layers: a back panel given the color together with
 * the over color, up to three white page sheets, and a front panel in the color alone. It then
 * hands the list to setData. A new view starts in more_icon_color with three sheets.
 */
package drataren.workmates.kotlin.page.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import drataren.workmates.R
import drataren.workmates.kotlin.share.view.PathView
import drataren.workmates.shared.utilities.UIHelper

class CategoryPathView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PathView(context, attrs) {

    private val shadowColor = Color.argb(24, 0, 0, 0)

    override fun viewWidth(): Int {
        return 140
    }

    override fun viewHeight(): Int {
        return 108
    }

    override fun setShadow(p: Paint) {
        // A radius of 4 with offsets of -4 and -4 throws a faint shadow up and to the left.
        p.setShadowLayer(4f, -4f, -4f, shadowColor)
    }

    /**
     * The default over color has alpha 64, and the loading state passes 32 for a lighter overlay.
     */
    fun setCategoryColor(color: Int, numberPage: Int, over: Int = Color.argb(64, 0, 0, 0)) {
        val list = arrayListOf<PathData>()
        list.add(PathData("M16.35,100L123.65,100A8.35,8.35 0,0 0,132 91.65L132,42.35A8.35,8.35 0,0 0,123.65 34L16.35,34A8.35,8.35 0,0 0,8 42.35L8,91.65A8.35,8.35 0,0 0,16.35 100z", intArrayOf(color, over), false))

        // Each threshold adds one sheet. For example, numberPage 1 adds only the lowest sheet (top
        // at y 23.89), 2 also adds the one at y 17.35, and 3 or more adds the one at y 12 as well;
        // 0 or less adds no sheets.
        if (numberPage > 2)
            list.add(PathData("M25.07,18.54C25.07,14.93 27.99,12 31.6,12L108.39,12C112,12 114.92,14.94 114.92,18.54L114.92,25.08L25.07,25.08L25.07,18.54Z", intArrayOf(Color.WHITE), true))

        if (numberPage > 1)
            list.add(PathData("M20.11,23.89C20.11,20.28 23.04,17.35 26.66,17.35L113.34,17.35C116.95,17.35 119.88,20.29 119.88,23.89L119.88,30.43L20.11,30.43L20.11,23.89Z", intArrayOf(Color.WHITE), true))

        if (numberPage > 0)
            list.add(PathData("M23.5,23.89L116.5,23.89A8.35,8.35 0,0 1,124.84 32.24L124.84,48.84A8.35,8.35 0,0 1,116.5 57.19L23.5,57.19A8.35,8.35 0,0 1,15.15 48.84L15.15,32.24A8.35,8.35 0,0 1,23.5 23.89z", intArrayOf(Color.WHITE), true))

        // The front panel starts at y 42.92, below the back panel's top edge at 34.
        list.add(PathData("M16.35,42.92L123.65,42.92A8.35,8.35 0,0 1,132 51.27L132,91.65A8.35,8.35 0,0 1,123.65 100L16.35,100A8.35,8.35 0,0 1,8 91.65L8,51.27A8.35,8.35 0,0 1,16.35 42.92z", intArrayOf(color), false))
        setData(list)
    }

    init {
        setCategoryColor(UIHelper.getColor(context, R.color.more_icon_color), 3)
    }
}
