/*
 * `RecyclerView` that can be told to stop intercepting touch events, so touches that the list's
 * own interception would otherwise take are left to its child views. `setInterceptOnTouch` sets a
 * flag that is read on every interception check.
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <code>RecyclerView</code> whose touch interception can be turned off.
 */
public class ReactRecyclerView extends RecyclerView {

    /**
     * True means interception is turned off. It defaults to false, so the view acts as a normal
     * `RecyclerView` until the flag is set.
     */
    private boolean _isInterceptOnTouch;

    public ReactRecyclerView(Context context) {
        super(context);
    }

    public ReactRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is true this returns false without calling the superclass.
        return !_isInterceptOnTouch && super.onInterceptTouchEvent(ev);
    }

    public void setInterceptOnTouch(boolean isInterceptOnTouch) {
        _isInterceptOnTouch = isInterceptOnTouch;
    }
}
