/*
 * Crop editor that combines an image view with a frame marking the crop area, inflated from
 * view_crop_content. The frame's width scale comes from att_scale_width (default 1) and can be
 * changed with updateScale. Bitmaps are passed to the image view with the frame's current bounds,
 * so results depend on the frame already being laid out. setLayoutAction lets callers react
 * whenever layout changes those bounds. The crop properties expose the frame's position and the
 * image view's state so the caller can produce the crop.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import drataren.android.framework.function.IAction0
import drataren.workmates.R

class ContentCropView (context: Context, attrs: AttributeSet? = null)
    : FrameLayout (context, attrs) {

    private var layoutAction:IAction0? = null

    private val imgCrop: CropImageView
    private val cropFrameView: RatioFrameView

    init {
        // The scale is read and the TypedArray recycled before inflating. The frame gets the scale
        // only after findViewById has found it.
        context.obtainStyledAttributes(attrs, R.styleable.ContentCropView).apply {
            val scaleWidth = getFloat(R.styleable.ContentCropView_att_scale_width, 1f)
            recycle()
            LayoutInflater.from(context).inflate(R.layout.view_crop_content, this@ContentCropView)
            cropFrameView = findViewById(R.id.cropFrameView)
            imgCrop = findViewById(R.id.imgCrop)
            cropFrameView.setScaleWidth(scaleWidth)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The action runs only when this view's size or position changed, not on every layout
        // pass.
        if (changed) {
            layoutAction?.call()
        }
    }

    val cropTop get() = cropFrameView.top
    val cropLeft get() = cropFrameView.left
    val cropWidth get() = cropFrameView.width
    val cropHeight get() = cropFrameView.height

    val cropCsv get() = imgCrop.cropCsv
    val cropMatrix get() = imgCrop.mainMatrix
    val cropBitmap get() = imgCrop.currentBitmap

    fun updateScale(scale: Float) {
        cropFrameView.setScaleWidth(scale)
    }

    fun updateBitmap(bitmap: Bitmap?){
        // A null bitmap is ignored.
        bitmap ?: return
        imgCrop.updateBitmap(bitmap, cropFrameView.left, cropFrameView.top
            , cropFrameView.right, cropFrameView.bottom)
    }

    fun setLayoutAction(action: IAction0) {
        layoutAction = action
    }

    fun updateBitmap(bitmap: Bitmap?, mainMatrix: Matrix?){
        // A null matrix falls back to the plain overload. Otherwise a null bitmap is ignored and
        // the matrix goes along with the frame bounds.
        if(mainMatrix == null) {
            updateBitmap(bitmap)
            return
        }

        if(bitmap == null) return
        imgCrop.updateBitmap(bitmap, mainMatrix
            , cropFrameView.left, cropFrameView.top
            , cropFrameView.right, cropFrameView.bottom)
    }
}
