/*
 * Sizes an ImageView's height from its width by a ratio and clips it to rounded corners. In MATRIX
 * scale type it also scales a bitmap so that the bitmap's width fills the view. XML attributes set
 * the ratio and one corner radius in dp. The measure and clip steps match RatioFrameView and
 * RadiusImageView. The fit scale depends on bmWidth, which only setImageBitmap records, and on the
 * view width, so it is computed again when a bitmap arrives and after each layout.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import drataren.workmates.R
import drataren.workmates.shared.utilities.UIHelper

class RatioImageView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : ImageView(context, attr) {

    private val path: Path = Path()
    private var tlRadius: Float = 0F
    private var trRadius: Float = 0F
    private var blRadius: Float = 0F
    private var brRadius: Float = 0F
    private var bmWidth: Float = 0f
    private var scaleWidth: Float = 1f
    /**
     * The last scale applied by calculateMatrix, readable by callers. It keeps its old value
     * whenever the calculation is skipped.
     */
    var matrixScale: Float = 1f
        private set

    init {
        // Without attributes the defaults remain: ratio 1 and square corners.
        if (attr != null) {
            val array = context.obtainStyledAttributes(attr, R.styleable.RatioImageView, 0, 0)

            val ratioRadius = array.getFloat(R.styleable.RatioImageView_ratio_radius, 0f)
            scaleWidth = array.getFloat(R.styleable.RatioImageView_scale_width, 1f)

            // ratio_radius is given in dp and is applied in px to all four corners.
            val radius: Float = UIHelper.convertDpToPx(array.resources, ratioRadius)
            tlRadius = radius
            trRadius = radius
            blRadius = radius
            brRadius = radius

            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (scaleWidth > 0) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // For example, width 720 and scaleWidth 1.5 give an exact height of 1080. A ratio of
            // zero or less keeps the parent's specs.
            val height = width * scaleWidth

            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height.toInt(), View.MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Width is zero before the first layout, so a bitmap set earlier only gets its matrix
        // here.
        calculateMatrix()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // Only bitmaps passed through this method update bmWidth. A null bitmap resets it to 0,
        // which makes calculateMatrix return early.
        bmWidth = bm?.width?.toFloat() ?: 0f
        calculateMatrix()
        super.setImageBitmap(bm)
    }

    override fun onDraw(canvas: Canvas) {

        if (tlRadius > 0 || trRadius > 0 || blRadius > 0 || brRadius > 0) {
            // Pairs follow the order Path.addRoundRect expects: top-left, top-right, bottom-right,
            // bottom-left.
            val radii = FloatArray(8)

            if (tlRadius > 0) {
                radii[0] = tlRadius
                radii[1] = tlRadius
            }

            if (trRadius > 0) {
                radii[2] = trRadius
                radii[3] = trRadius
            }

            if (blRadius > 0) {
                radii[6] = blRadius
                radii[7] = blRadius
            }

            if (brRadius > 0) {
                radii[4] = brRadius
                radii[5] = brRadius
            }

            path.reset()
            path.addRoundRect(RectF(0F, 0F, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
            canvas.clipPath(path)
        }

        super.onDraw(canvas)
    }

    private fun calculateMatrix() {
        val viewWidth: Float = width.toFloat()
        // Skipped unless a bitmap width, a laid-out width and MATRIX scale type are all present.
        if (0f == bmWidth || 0f == viewWidth || scaleType != ScaleType.MATRIX) {
            return
        }

        val matrix = Matrix()
        // The scale is uniform and fits the bitmap width to the view width; for example, a 540 px
        // bitmap in a 1080 px view gives 2. Height scales by the same factor, so the image may be
        // taller or shorter than the view.
        val scale: Float = viewWidth / bmWidth
        matrix.postScale(scale, scale)
        matrixScale = scale
        imageMatrix = matrix
    }

    fun setRadius(radius: Float) {
        tlRadius = radius
        trRadius = radius
        blRadius = radius
        brRadius = radius
    }

    /**
     * Does not request a new layout; the ratio applies at the next measure pass.
     */
    fun setScaleWidth(value: Float) {
        scaleWidth = value
    }

    /**
     * Both top corners take the first value and both bottom corners take the second.
     */
    fun setRadius(top: Float, bottom: Float) {
        tlRadius = top
        trRadius = top
        blRadius = bottom
        brRadius = bottom
    }

    fun setRadius(topLeft: Float, topRight: Float,
                  bottomLeft: Float, bottomRight: Float) {
        tlRadius = topLeft
        trRadius = topRight
        blRadius = bottomLeft
        brRadius = bottomRight
    }
}
