/*
 * Makes a FrameLayout's height follow its measured width times a ratio. The ratio is read from the
 * att_scale_width attribute and defaults to 1, which gives a square.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import drataren.workmates.R

open class RatioFrameView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : FrameLayout(context, attr) {

    private var scaleWidth: Float = 1f

    init {
        val array = context.obtainStyledAttributes(attr, R.styleable.RatioFrameView, 0, 0)
        scaleWidth = array.getFloat(R.styleable.RatioFrameView_att_scale_width, 1f)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (scaleWidth > 0) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // For example, width 1080 and scaleWidth 0.5 give height 540, and toInt drops any
            // fraction. A ratio of zero or less keeps the parent's specs.
            val height = width * scaleWidth

            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height.toInt(), View.MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Does not request a new layout, so the ratio takes effect at the next measure pass.
     */
    fun setScaleWidth(value: Float) {
        scaleWidth = value
    }
}
