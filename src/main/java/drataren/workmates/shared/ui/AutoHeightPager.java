/*
 * A ViewPager whose height follows the page in front. The inner fragment adapter, in
 * setPrimaryItem, passes the current fragment's root view to measureCurrentView, which stores it
 * and requests a layout. onMeasure then measures that view with unlimited height and fixes the
 * pager at exactly that height. setIndicator links an IndicatorBar both ways: selecting a tab
 * scrolls the pager, and selecting a page moves the indicator.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import drataren.workmates.shared.ui.indicator.IndicatorBar;

public class AutoHeightPager extends ViewPager {

    /**
     * Root view of the page last made primary; while it is null, onMeasure falls back to the
     * default ViewPager measuring.
     */
    private View mCurrentView;

    public AutoHeightPager(Context context) {
        super(context);
    }

    public AutoHeightPager(Context context, AttributeSet attrs ) {
        super(context, attrs );
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if(mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The page is measured with the pager's width spec but an UNSPECIFIED height, so it
        // reports its full content height rather than a size limited by the pager's current
        // height.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        height = mCurrentView.getMeasuredHeight();

        // A negative measured height is clamped to zero before the EXACTLY spec is built.
        if(height <= 0) height = 0;

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The indicator is first set to the current page, then listeners are added on both sides; each
     * call adds another pair, and the pager is returned for chaining.
     */
    public AutoHeightPager setIndicator(final IndicatorBar indicator) {
        indicator.setCurrentItem(getCurrentItem());
        indicator.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener() {
            @Override
            public void onSelectedTab(int index) {
                setCurrentItem(index, true);
            }

            @Override
            public void onFocusSelectedTab(int index) {

            }

            @Override
            public void onUnSelectedTab(int index) {

            }
        });

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return this;
    }

    /**
     * The inner adapter keeps a reference to the given list rather than a copy, so getCount and
     * getItem see later changes to it.
     */
    public void setAdapter(FragmentManager manager, List<Fragment> fragments) {
        super.setAdapter(new PagerAdapter(manager, fragments));
    }

    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> _fragments;

        /**
         * Position last measured; -1 means none yet, so the first primary item always triggers a
         * measure.
         */
        private int _currentPosition = -1;

        public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            _fragments = fragments;
        }

        @Override
        public int getCount() {
            return _fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return _fragments.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Only a change of primary position triggers a new measure and requestLayout; repeated
            // calls for the same page do nothing here.
            if(position != _currentPosition) {
                Fragment fragment = (Fragment) object;
                // The cast holds because this private adapter is only created by setAdapter on an
                // AutoHeightPager.
                AutoHeightPager pager = (AutoHeightPager) container;
                // If the fragment's view does not exist yet, _currentPosition is left unchanged,
                // so a later call for the same position tries again.
                if (fragment != null && fragment.getView() != null) {
                    _currentPosition = position;
                    pager.measureCurrentView(fragment.getView());
                }
            }
        }
    }
}
