/*
 * Drawer layout that can suppress drawer swipes entirely or limit them to a strip measured from
 * the left edge, both configured by the host through setters.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class HomeDrawerLayout extends DrawerLayout {
    private int _activeWidth;
    private boolean _isInterceptOnTouch;

    public HomeDrawerLayout(Context context) {
        super(context);
    }

    public HomeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base class is only consulted when interception is enabled and the touch lies inside
        // the strip; a width of 0 means no limit. With width 100, a touch at x=150 returns false.
        if (!_isInterceptOnTouch &&  (_activeWidth == 0 || _activeWidth > ev.getX()) && super.onInterceptTouchEvent(ev))
            return true;

        return false;
    }

    public void setActiveWidth(int value) {
        _activeWidth = value;
    }

    public void setInterceptOnTouch(boolean interceptOnTouch) {
        _isInterceptOnTouch = interceptOnTouch;
    }
}
