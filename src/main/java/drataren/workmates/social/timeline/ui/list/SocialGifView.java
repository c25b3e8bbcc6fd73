/*
 * A LinearLayout that, once given a width and height through setFixedSize, keeps that aspect ratio
 * at the available width. It does this by setting its first child's layout height to the scaled
 * value.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SocialGifView extends LinearLayout {
    protected int fixedWidth;
    protected int fixedHeight;

    public SocialGifView(Context context) {
        this(context, null);
    }

    public SocialGifView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a fixed size of 400x300 with 1080 pixels available gives h = (300 / 400) × 1080
        // = 810.
        if(fixedWidth > 0 && fixedHeight > 0) {
            int w, h;
            final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            w = sizeWidth;
            h = (int) ((fixedHeight * 1.0f / fixedWidth) * w);
            final View view = this.getChildCount() > 0 ? this.getChildAt(0) : null;
            if (view != null) {
                // The child's layout height is set before super.onMeasure runs, so the child is
                // measured at the scaled height.
                view.getLayoutParams().height = h;
            }
            setMeasuredDimension(w, h);
        }
        // Runs in both cases, so the normal LinearLayout measurement always happens.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null or zero value for either dimension turns the aspect-ratio sizing off.
     */
    public void setFixedSize(Integer width, Integer height){
        fixedWidth = width != null ? width : 0;
        fixedHeight = height != null ? height : 0;
    }
}
