/*
 * GIF view that forwards either the offered width or the offered height to its base class as a
 * fixed size before normal measurement.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.util.AttributeSet;

public class ResizeGifView extends GifView
{
    //region VARIABLES

    private boolean _resizeByWidth;
    //endregion

    //region CONSTRUCTORS

    public ResizeGifView(Context context)
    {
        super(context);
    }

    public ResizeGifView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ResizeGifView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region PUBLICS

    public void setResizeByWidth(boolean isWidth)
    {
        _resizeByWidth = isWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The default is false, so the height is used unless setResizeByWidth(true) was called.
        if (_resizeByWidth)
        {
            setFixedWidth(MeasureSpec.getSize(widthMeasureSpec));
        }
        else
        {
            setFixedHeight(MeasureSpec.getSize(heightMeasureSpec));
        }
        // The fixed size is set first so that the base measurement sees the current spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    //endregion
}
