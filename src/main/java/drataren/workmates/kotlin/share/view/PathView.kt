/*
 * Abstract view that draws a list of SVG-style path strings, each once per colour, scaled
 * uniformly to fit the view. Subclasses supply a design width and height and feed paths through
 * setData, and onLayout computes the scale matrix that onDraw applies to every parsed path.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.PathParser
import kotlin.math.min

abstract class PathView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {
    private val paint = Paint()
    private var scale = 1f
    private val pathMatrix = Matrix()
    private val values = ArrayList<PathData>()

    abstract fun viewWidth(): Int

    abstract fun viewHeight(): Int

    final override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val tWidth = width
        val tHeight = height
        val vWidth = viewWidth()
        val vHeight = viewHeight()
        // A zero design size falls back to the real size, giving a ratio of 1 on that axis.
        val sWidth = if (vWidth == 0) tWidth else vWidth
        val sHeight = if (vHeight == 0) tHeight else vHeight

        // The smaller ratio keeps the aspect: a 200x100 view with a 100x100 design gives min(2, 1)
        // = 1.
        this.scale = min(tWidth / sWidth.toFloat(), tHeight / sHeight.toFloat())

        pathMatrix.reset()
        pathMatrix.setScale(scale, scale)
    }

    final override fun onDraw(canvas: Canvas) {
        values.forEach {
            for (color in it.colors) {
                // The shadow is cleared explicitly because one paint is shared by all paths.
                if (it.hasShadow) {
                    setShadow(paint)
                } else {
                    paint.setShadowLayer(0f, 0f, 0f, 0)
                }

                // The path is parsed anew for each colour because transform changes it in place.
                val path: Path = PathParser.createPathFromPathData(it.path)
                paint.color = color

                path.transform(pathMatrix)
                canvas.drawPath(path, paint)
            }
        }
    }

    /**
     * No-op by default; subclasses set the shadow layer on the shared paint for paths with
     * hasShadow.
     */
    protected open fun setShadow(p: Paint) {

    }

    protected open fun setData(list: List<PathData>) {
        values.clear()
        values.addAll(list)
        invalidate()
    }

    class PathData(val path: String, val colors: IntArray, val hasShadow: Boolean)
}
