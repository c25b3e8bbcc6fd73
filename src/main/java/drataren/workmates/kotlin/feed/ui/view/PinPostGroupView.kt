/*
 * Frame layout that paints a quarter disc in the primary colour as its own background. onDraw
 * clips to a square whose side is the shorter view edge and whose top-right corner is rounded by 4
 * dp. It then fills a circle centred on that corner, so only the part within one side length of it
 * is coloured.
 */
package drataren.workmates.kotlin.feed.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.min
import drataren.workmates.R
import drataren.workmates.shared.utilities.UIHelper

class PinPostGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    private val path: Path = Path()
    private val paint: Paint = Paint()
    private var radius: Float = 0f

    //initializes ui resources
    init {
        // ViewGroups skip onDraw by default, so drawing has to be turned back on here.
        setWillNotDraw(false)
        radius = UIHelper.convertDpToPx(resources, 4f)
        paint.color = UIHelper.getColor(context, R.color.colorPrimary)
    }

    //draws the layout
    override fun onDraw(canvas: Canvas) {
        val radius = this.radius
        // The pairs are the corner radii in the order top-left, top-right, bottom-right,
        // bottom-left, so only the top-right corner is rounded.
        val radius8 = floatArrayOf(0f, 0f, radius, radius, 0f, 0f, 0f, 0f)
        val w = min(width.toFloat(), height.toFloat())
        val rect = RectF(0f, 0f, w, w)
        path.reset()
        path.addRoundRect(rect, radius8, Path.Direction.CW)
        canvas.clipPath(path)
        // For a 40×100 view, w is 40 and the circle is centred at (40,0) with radius 40. The far
        // corner (0,40) lies about 56.6 away, so it stays unpainted.
        canvas.drawCircle(w, 0f, w, paint)
    }
}
