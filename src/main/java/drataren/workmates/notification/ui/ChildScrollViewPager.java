/*
 * ViewPager that reports its scroll offsets to an optional callback and keeps horizontal drags for
 * itself instead of handing them to scrollable children.
 */
package drataren.workmates.notification.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import drataren.workmates.shared.utilities.MyLog;

import rx.functions.Action2;

public class ChildScrollViewPager extends ViewPager {
    private Action2 _onScrollChanged;

    public ChildScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Any child that is not a ChildScrollViewPager is reported as unable to scroll, so the pager
     * takes the drag; for a ChildScrollViewPager the default ViewPager check runs.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        MyLog.info(this, "CanScroll", dx);

        if (v instanceof ChildScrollViewPager)
            return super.canScroll(v, checkV, dx, x, y);

        return false;
    }

    /**
     * The callback receives the new and previous horizontal offsets (l, oldl); the vertical ones
     * are not passed on.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (_onScrollChanged != null) _onScrollChanged.call(l, oldl);

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChanged(Action2 call) {
        _onScrollChanged = call;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
}
