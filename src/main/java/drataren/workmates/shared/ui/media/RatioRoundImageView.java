/*
 * Round image view whose height is always one third of the width it is offered.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.util.AttributeSet;

public class RatioRoundImageView extends RoundImageView
{
    public RatioRoundImageView(Context context)
    {
        super(context);
    }

    public RatioRoundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RatioRoundImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height spec is ignored; e.g. width 900 measures 900 by 300.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthSize, widthSize / 3);
    }
}
