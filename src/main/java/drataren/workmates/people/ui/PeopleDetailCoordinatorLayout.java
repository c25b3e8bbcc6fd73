/*
 * CoordinatorLayout whose touch interception can be switched off. While it is disabled, down, up
 * and move events are not intercepted, so they reach the children. Cancel and any other actions
 * still go to the normal CoordinatorLayout handling.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class PeopleDetailCoordinatorLayout extends CoordinatorLayout {
    /**
     * Defaults to true, so the layout behaves like a plain CoordinatorLayout until
     * setScrollEnabled(false) is called.
     */
    private boolean _isScrollEnabled = true;

    public PeopleDetailCoordinatorLayout(Context context) {
        super(context);
    }

    public PeopleDetailCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!_isScrollEnabled && (
                ev.getAction() == MotionEvent.ACTION_DOWN
                || ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_MOVE)) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollEnabled(boolean enabled) {
        _isScrollEnabled = enabled;
    }
}
