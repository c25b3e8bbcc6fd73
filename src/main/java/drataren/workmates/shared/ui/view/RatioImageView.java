/*
 * ImageView whose measured height is its given width times a ratio, taken from the scale_width
 * attribute or setRatio, with one third as the default.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import drataren.workmates.R;

public class RatioImageView extends ImageView {
    private float ratioWidth = 1.0f / 3.0f;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
            ratioWidth = ta.getFloat(R.styleable.RatioImageView_scale_width, 1/3f);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 falls back to normal ImageView measuring; otherwise the height spec is
        // ignored. For example, width 900 at 1/3 gives height 300, truncated by the cast.
        if (ratioWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * ratioWidth));
        }
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setRatio(float ratioWidth) {
        this.ratioWidth = ratioWidth;
    }
}
