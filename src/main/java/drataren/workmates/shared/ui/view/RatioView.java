/*
 * Plain view sized to its given width and a height of that width times a ratio, one third by
 * default, ignoring the height spec.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RatioView extends View {
    private float ratioWidth = 1.0f / 3.0f;

    public RatioView(Context context) {
        this(context, null);
    }

    public RatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (width * ratioWidth));
    }

    public void setRatioWidth(float ratioWidth) {
        // Zero or negative ratios are ignored, so the last positive ratio is kept.
        if (ratioWidth > 0)
            this.ratioWidth = ratioWidth;
    }
}
