/*
 * Places the first two children of a FrameLayout side by side and shrinks the first when the pair
 * is wider than the space. onMeasure narrows child 0 to the width left after child 1, then
 * onLayout moves child 1 to start after child 0.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class AdjacentLayout (context: Context, attrs: AttributeSet? = null)
    : FrameLayout (context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var totalWidth = 0

        if (childCount > 1){
            val view0 = getChildAt(0)
            val view1 = getChildAt(1)
            val wSize = View.MeasureSpec.getSize(widthMeasureSpec)

            totalWidth += View.MeasureSpec.getSize(view0.measuredWidth)
            totalWidth += View.MeasureSpec.getSize(view1.measuredWidth)

            // For example, with 300 available and children of 250 and 100, the total of 350
            // overflows, so child 0 is remeasured at exactly 200.
            if(totalWidth > wSize) {
                view0.measure(
                    View.MeasureSpec.makeMeasureSpec(wSize - View.MeasureSpec.getSize(view1.measuredWidth),
                        MeasureSpec.EXACTLY), heightMeasureSpec)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount > 1){
            val width = width
            val view0 = getChildAt(0)
            val view1 = getChildAt(1)

            val w0 = view0.width
            val w1 = view1.width
            val diffWidth = w0 + w1

            var layoutWidth = w0
            // When the pair overflows, child 1 is offset by width minus its own width. It also
            // stretches to the layout's full width and height.
            if(diffWidth > width) layoutWidth = width - w1
            view1.layout(view1.left + layoutWidth, view1.top, right - left, bottom - top)
        }
    }
}
