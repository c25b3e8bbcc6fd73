/*
 * Image view that keeps the drawable's aspect ratio, taking the larger of the offered width and
 * height and deriving the other dimension from it.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizeImageView extends ImageView
{
    //region CONSTRUCTORS

    public ResizeImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    //endregion

    //region PROTECTED METHODS

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable d = getDrawable();
        if (d != null)
        {
            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // E.g. offered 400 by 300 with a 200 by 100 drawable gives a height of
            // ceil(400*100/200) = 200, so the view measures 400 by 200.
            if (widthSize >= heightSize)
            {
                heightSize = (int) Math.ceil(((float) widthSize * h) / w);
            }
            else
            {
                widthSize = (int) Math.ceil(((float) heightSize * w) / h);
            }
            setMeasuredDimension(widthSize, heightSize);
        }
        else
        {
            // Without a drawable the normal ImageView measurement is used.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
    //endregion
}
