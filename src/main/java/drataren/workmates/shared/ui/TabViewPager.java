/*
 * ViewPager that builds a FragmentPagerAdapter from a list of fragments and records the page count
 * for moveNext. setIndicator finds an IndicatorBar in the hosting activity and links it both ways:
 * tapping a tab changes the page, and a page change updates the selected tab. The smooth_scroll
 * attribute controls only tab-driven scrolling.
 */
package drataren.workmates.shared.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.ui.indicator.IndicatorBar;

public class TabViewPager extends ViewPager {
  /**
   * Defaults to true from the XML attribute; moveNext always scrolls smoothly regardless of this
   * flag.
   */
  private boolean _smoothScroll;
  /**
   * Set only by the setAdapter overloads below; it stays 0 if the adapter is set any other way.
   */
  private int _pageSize;

  public TabViewPager(Context context) {
    super(context);
  }

  public TabViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TabViewPager);
    this._smoothScroll = typeArray.getBoolean(R.styleable.TabViewPager_smooth_scroll, true);

    typeArray.recycle();
  }

  public void setAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
    // A null list is counted as zero pages.
    this._pageSize = fragments != null ? fragments.size() : 0;
    this.setAdapter(new PagerAdapter(fragmentManager, fragments));
  }

  public void setAdapter(FragmentManager fragmentManager, Fragment...fragments) {
    this.setAdapter(fragmentManager, Arrays.asList(fragments));
  }

  /**
   * Binding happens only when the context is an Activity; a view that is missing or not an
   * IndicatorBar throws, and the pager is returned for chaining.
   */
  public TabViewPager setIndicator(int indicatorViewId) {
    Context context = this.getContext();
    if (context instanceof Activity) {
      View indicatorView = ((Activity)context).findViewById(indicatorViewId);
      if (indicatorView instanceof IndicatorBar) {
        IndicatorBar indicatorBar = (IndicatorBar)indicatorView;
        this._bindEvents(indicatorBar);
      } else {
        throw new RuntimeException("incorrect indicator bar id");
      }
    }

    return this;
  }

  public void moveNext() {
    int currentPage = this.getCurrentItem();
    // Stops at the last page: with 3 pages, index 2 stays put and index 1 moves to 2.
    if (currentPage == this._pageSize - 1) return;

    this.setCurrentItem(++currentPage, true);
  }

  public int getPageSize() {
    return _pageSize;
  }

  private void _bindEvents(IndicatorBar indicatorBar) {
    // Syncs the bar to the current page at binding time, so the two match before any event fires.
    indicatorBar.setCurrentItem(this.getCurrentItem());
    indicatorBar.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener() {
      @Override
      public void onSelectedTab(int pageIndex) {
        TabViewPager.this.setCurrentItem(pageIndex, TabViewPager.this._smoothScroll);
      }

      @Override
      public void onFocusSelectedTab(int pageIndex) {
      }

      @Override
      public void onUnSelectedTab(int pageIndex) {
      }
    });

    this.addOnPageChangeListener(new OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // A swipe to a page selects the matching tab.
        indicatorBar.setCurrentItem(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }


  /**
   * Static, so it keeps no reference to the pager; getCount and getItem read the given list each
   * time they are called.
   */
  private static class PagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> _fragments;

    public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
      super(fragmentManager);
      this._fragments = fragments;
    }

    @Override
    public int getCount() {
      return this._fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
      return this._fragments.get(i);
    }
  }
}
