/*
 * Keeps a ViewPager's page from changing unless a scroll gesture began first, and moves the pager
 * between its first and last pages when a drag ends at either end.
 */
package drataren.workmates.shared.listener;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager _viewPager;
    /**
     * Set by any non-idle scroll state or resetScroll, and cleared after each page selection.
     */
    private boolean _hasScroll;
    private int _currentPosition;
    /**
     * The previous scroll state, used to spot an idle state that comes directly after dragging.
     */
    private int _prevState;

    public PageChangeListener(ViewPager viewPager) {
        this._viewPager = viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A selection that follows scrolling is accepted. A selection with no scroll is sent back
        // to the last accepted page, unless it is already that page.
        if (this._hasScroll) {
            this._currentPosition = position;
        }
        // this is an unhandled scroll, jump to last known good position
        else if (this._currentPosition != position) {
            this._viewPager.setCurrentItem(this._currentPosition, false);
        }

        this._hasScroll = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        boolean idle = state == ViewPager.SCROLL_STATE_IDLE;
        // A null pager or adapter skips the end-to-end jump.
        PagerAdapter adapter = _viewPager != null ? _viewPager.getAdapter() : null;

        if (!idle) {
            _hasScroll = true;
        }

        if (adapter != null && idle && _prevState == ViewPager.SCROLL_STATE_DRAGGING) {
            // For five pages lastIndex is 4: a drag that ends on page 0 asks for page 4, and one
            // that ends on page 4 asks for page 0.
            int lastIndex = adapter.getCount() - 1;
            if (_currentPosition == 0) {
                _viewPager.setCurrentItem(lastIndex, false);
            } else if (_currentPosition == lastIndex) {
                _viewPager.setCurrentItem(0, false);
            }
        }

        _prevState = state;
    }

    /**
     * Lets the next page selection be accepted even with no scroll gesture before it.
     */
    public void resetScroll() {
        _hasScroll = true;
    }

    public int getCurrentPosition() {
        return _currentPosition;
    }
}
