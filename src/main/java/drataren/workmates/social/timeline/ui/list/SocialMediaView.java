/*
 * A FrameLayout that lays every child over its full bounds, giving each child the same size and
 * position regardless of how the child measured itself.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SocialMediaView extends FrameLayout {
    public SocialMediaView(Context context) {
        super(context);
    }

    public SocialMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        // With no children, the default FrameLayout layout runs.
        if(count == 0){
            super.onLayout(changed, left, top, right, bottom);
        }
        else {
            // The size comes from the parent-relative bounds, while each child is placed from 0,0
            // in this view's own coordinates.
            int fixedWidth = right - left;
            int fixedHeight = bottom - top;
            // Make all children the same size
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                view.layout(0, 0, fixedWidth, fixedHeight);
            }
        }
    }
}
