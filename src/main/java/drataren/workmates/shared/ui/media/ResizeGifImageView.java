/*
 * Animated image view that chooses its measured size from a fixed size, a scale ratio or the
 * drawable's own proportions, in that order of precedence.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ResizeGifImageView extends AnimateImageView
{
    protected int     width;
    protected int     height;
    protected int     scaleWidth;
    protected int     scaleHeight;

    public ResizeGifImageView(Context context) {
        super(context);
    }

    public ResizeGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixedSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setScaleSize(int width, int height)
    {
        this.scaleWidth = width;
        this.scaleHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A fixed size applies only when both values are positive, and it ignores the parent's
        // constraints.
        if (width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else if (scaleWidth != 0 && scaleHeight != 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = (int)(((float)widthSize / scaleWidth) * scaleHeight);
            setMeasuredDimension(widthSize, heightSize);
        } else {
            // With no size set, the height follows the drawable's aspect ratio, rounded up.
            Drawable d = getDrawable();
            if (d != null) {
                int w = d.getIntrinsicWidth();
                int h = d.getIntrinsicHeight();
                int wSize = MeasureSpec.getSize(widthMeasureSpec);
                int hSize = (int) Math.ceil(((float) wSize * h) / (float) w);

                setMeasuredDimension(wSize, hSize);
            } else {
                // Without a drawable the normal measurement of the parent class is used.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
