/*
 * Displays a bitmap under a single transform matrix, lets the user pan and pinch it behind a fixed
 * crop rectangle, and reports that rectangle in bitmap pixels. One of the updateBitmap overloads
 * must run first, because it sets the crop bounds, the bitmap size and minScale and seeds
 * mainMatrix. Every touch event goes to the ScaleGestureDetector first. Its listener rewrites the
 * matrix for zooms, while the touch listener adds translations for one-finger drags. cropModel
 * re-reads scale and translation from the matrix on every access, and cropCsv inverts that
 * transform to map the crop bounds back to bitmap coordinates.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.share.model.DropModel
import kotlin.math.max
import kotlin.math.min

/**
 * Shows the bitmap through mainMatrix inside a crop rectangle given in view coordinates
 * (cropLeft..cropRight, cropTop..cropBottom). A drag keeps the scaled bitmap covering that rectangle, and a
 * pinch zoom is clamped between minScale and maxScale.
 */
class CropImageView @JvmOverloads constructor(context: Context,
                   attrs: AttributeSet? = null,
                   defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    /**
     * Unscaled bitmap size set by updateBitmap. tBitmapW and tBitmapH hold it times the scale read
     * at ACTION_DOWN and serve as the on-screen size during a drag.
     */
    private var bitmapW = 0f
    private var bitmapH = 0f
    private var tBitmapW = 0f
    private var tBitmapH = 0f

    private var cropLeft = 0f
    private var cropRight = 0f
    private var cropTop = 0f
    private var cropBottom = 0f

    /**
     * Upper zoom bound. updateBitmap raises it to minScale when minScale is larger, and nothing
     * lowers it again.
     */
    private var maxScale = 16.0f
    /**
     * Smallest scale at which the bitmap still covers the crop rectangle, set by updateBitmap.
     */
    private var minScale = 0f

    private val prevPoint = PointF()

    private var scaleDetector: ScaleGestureDetector? = null
    val mainMatrix: Matrix = Matrix()
    var currentBitmap: Bitmap? = null
        private set

    /**
     * While this is ZOOM, the touch listener returns early, so a pinch does not also pan.
     */
    private var dropType: DropType = DropType.NONE

    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener(){
        // Scale captured from the matrix at onScaleBegin; it is not updated during the gesture.
        private var scale = 0f

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The clamp applies max last, so minScale wins if the bounds ever cross. Example:
            // scale 15 and factor 1.2 give 18, which is clamped to 16.
            var newScale = scale*detector.scaleFactor
            newScale = min(newScale, maxScale)
            newScale = max(newScale, minScale)

            val model= cropModel
            var tx = model.tx
            var ty = model.ty
            mainMatrix.reset()

            // When zooming out, translation drops to 0 and the bitmap is pinned at the view's
            // top-left corner. For example, scale 2 and factor 0.9 give 1.8, so tx = ty = 0.
            // Zooming in keeps the current translation.
            if(newScale < scale) {
                tx = 0f
                ty = 0f
            }
            mainMatrix.setScale(newScale, newScale)
            mainMatrix.postTranslate(tx, ty)
            invalidate()
            return super.onScale(detector)
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            dropType = DropType.ZOOM
            scale = cropModel.scale
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            dropType = DropType.NONE
        }
    }

    init {
         scaleDetector = ScaleGestureDetector(context, scaleListener)
        // The detector sees every event first, including the ones later used for dragging, so it
        // can notice a second pointer.
        setOnTouchListener { _, event ->
            scaleDetector?.onTouchEvent(event)
            if(dropType == DropType.ZOOM) {
                return@setOnTouchListener true
            }

            val point = PointF(event.x, event.y)
            when(event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_POINTER_UP,
                MotionEvent.ACTION_CANCEL -> dropType = DropType.NONE
                MotionEvent.ACTION_DOWN -> {
                    val scale = cropModel.scale
                    prevPoint.set(point)
                    dropType = DropType.DRAG

                    // The scaled size is fixed for the rest of this drag, since a drag never
                    // changes the scale.
                    tBitmapH = bitmapH * scale
                    tBitmapW = bitmapW * scale
                }
                MotionEvent.ACTION_MOVE -> {
                    if(dropType == DropType.DRAG) {
                        var dx = point.x - prevPoint.x
                        var dy = point.y - prevPoint.y
                        val model = cropModel
                        val tx = model.tx + dx
                        val ty = model.ty + dy
                        // keep the scaled bitmap covering the crop bounds
                        if(ty > cropTop) {
                            // Each clamp sets dx or dy so the moved edge lands exactly on the crop
                            // edge. Example: cropLeft 50, tx 40 and dx 20 give 60 > 50, so dx
                            // becomes 10 and tx ends at 50.
                            dy = (model.ty - cropTop)*(-1)
                        }
                        if(tx > cropLeft) {
                            dx = (model.tx - cropLeft)*(-1)
                        }

                        if(tx + tBitmapW < cropRight) {
                            // Example: cropRight 300, tx -200, scaled width 480 and dx -30 would
                            // put the right edge at 250, so dx becomes 20 and the edge ends at
                            // 300.
                            dx = cropRight - model.tx - tBitmapW
                        }
                        if(ty + tBitmapH < cropBottom) {
                            dy = cropBottom - model.ty - tBitmapH
                        }
                        // This is updated even when the move is clamped, so the next delta is
                        // measured from the finger, not from where the bitmap stopped.
                        prevPoint.set(point.x, point.y)
                        if(dx == 0f && dy == 0f)
                            return@setOnTouchListener true

                        mainMatrix.postTranslate(dx, dy)
                        invalidate()
                    }
                }
            }
            return@setOnTouchListener true
        }
    }

    override fun onDraw(canvas: Canvas) {
        val bitmap = currentBitmap ?: return

        canvas.drawBitmap(bitmap, mainMatrix, null)
    }

    /**
     * A new model is built from the matrix on each access. Only the x scale is read, so a
     * non-uniform matrix passed to the second updateBitmap is reported by its x scale alone.
     */
    private val cropModel: DropModel
        get() {
            val matrixValues = FloatArray(9)
            mainMatrix.getValues(matrixValues)
            return DropModel(
                scale = matrixValues[Matrix.MSCALE_X],
                tx = matrixValues[Matrix.MTRANS_X],
                ty = matrixValues[Matrix.MTRANS_Y]
            )
        }

    /**
     * Maps the crop rectangle into bitmap pixels. For example, with scale 2, tx = -100 and cropLeft =
     * 50, left = (50 + 100) / 2 = 75, and width = (cropRight - cropLeft) / 2.
     */
    val cropCsv: String
        get() {
            val model= cropModel
            val scaleFactor= 1 / model.scale
            val top = ((cropTop - model.ty) * scaleFactor).toInt()
            val left = ((cropLeft - model.tx) * scaleFactor).toInt()
            // Width and height are truncated separately, and right and bottom are then left plus
            // width and top plus height.
            val width = ((cropRight - cropLeft) * scaleFactor).toInt()
            val height = ((cropBottom - cropTop) * scaleFactor).toInt()

            return StringHelper.getImageCropCsv(left, top, left + width, top + height)
        }

    fun updateBitmap(bitmap: Bitmap, l: Int, t: Int, r: Int, b: Int) {
        val bW = bitmap.width.toFloat()
        val bH = bitmap.height.toFloat()

        cropLeft = l.toFloat()
        cropRight = r.toFloat()
        cropTop = t.toFloat()
        cropBottom = b.toFloat()

        // An Int span over a Float size gives a Float ratio, and taking the larger ratio makes
        // both sides cover the crop. Example: a 300x200 crop and a 600x800 bitmap give 0.5 and
        // 0.25, so minScale is 0.5 and the bitmap shows at 300x400.
        val scaleX = (r - l)/ bW
        val scaleY = (b - t)/ bH
        minScale = max(scaleX, scaleY)

        if(this.maxScale < minScale) {
            this.maxScale = minScale
        }

        // Centers the scaled bitmap in the whole view using its current width and height, which
        // are 0 before layout.
        val translateX = (this.width - (bW*minScale))*0.5f
        val translateY = (this.height - (bH*minScale))*0.5f

        this.bitmapH = bH
        this.bitmapW = bW
        currentBitmap = bitmap

        mainMatrix.reset()
        mainMatrix.setScale(minScale, minScale)
        mainMatrix.postTranslate(translateX, translateY)

        invalidate()
    }

    fun updateBitmap(bitmap: Bitmap, matrix: Matrix, l: Int, t: Int, r: Int, b: Int) {
        val values = FloatArray(9)
        matrix.getValues(values)

        cropLeft = l.toFloat()
        cropRight = r.toFloat()
        cropTop = t.toFloat()
        cropBottom = b.toFloat()

        // Index 0 is the matrix's x scale, so the restored zoom becomes the new lower bound.
        minScale = values[0]

        bitmapH = bitmap.height.toFloat()
        bitmapW = bitmap.width.toFloat()

        if(this.maxScale < minScale) {
            this.maxScale = minScale
        }

        currentBitmap = bitmap

        mainMatrix.reset()
        // setValues copies the numbers, so later gestures leave the caller's matrix unchanged.
        mainMatrix.setValues(values)

        invalidate()
    }

    private enum class DropType {
        NONE, DRAG, ZOOM
    }
}
