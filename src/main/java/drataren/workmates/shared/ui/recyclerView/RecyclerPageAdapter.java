/*
 * A ViewPager adapter that keeps a stack of detached views for each type from onGetItemViewType.
 * Destroying a page calls onDestroyItem, detaches the view and pushes it; instantiating pops a
 * view of the same type or calls onCreateItem, then binds and attaches it. The default type is 0,
 * so all pages share one pool.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/***
 * PagerAdapter for ViewPager that reuses destroyed views per view type
 *
 */
public abstract class RecyclerPageAdapter extends PagerAdapter {
    private Map<Integer, Stack<View>> _viewStacks = new HashMap<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = onGetItemViewType(position);
        View view;

        // A popped view was already removed from its container in destroyItem, so adding it back
        // is allowed.
        if (_viewStacks.containsKey(viewType) && !_viewStacks.get(viewType).isEmpty()) {
            view = _viewStacks.get(viewType).pop();
        } else {
            view = onCreateItem(position);
        }

        onBindItem(view, position);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        onDestroyItem(view, position);

        container.removeView(view);

        int viewType = onGetItemViewType(position);

        // Each type's pool is created on the first destroy of a page of that type.
        if(!_viewStacks.containsKey(viewType)){
            _viewStacks.put(viewType, new Stack<View>());
        }

        _viewStacks.get(viewType).push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    protected abstract View onCreateItem(int position);

    protected abstract void onBindItem(View view, int position);

    protected abstract void onDestroyItem(View view, int position);

    protected int onGetItemViewType(int position) {
        return 0;
    }
}
